package uts.sdk.modules.sdWorkoutLocation

class WorkoutBackgroundOptions(val title: String?, val content: String?);

// The options as the app's script passes them.
class WorkoutBackgroundOptionsJSONObject(var title: String? = null, var content: String? = null);

class WorkoutBackgroundResult(val success: Boolean, val message: String? = null);
