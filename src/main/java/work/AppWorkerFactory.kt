package work

/**
 * Placeholder type of the application's worker factory; the app schedules no background work.
 */
class AppWorkerFactory
