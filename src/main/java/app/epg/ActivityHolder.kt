package app.epg

/**
 * The screen a posted step acts on, handed over with the step: the group list whose rows take the
 * focus back (SwitchRunnable 5 reads it as GroupListFragment).
 */
class ActivityHolder(@JvmField val target: Any?)
