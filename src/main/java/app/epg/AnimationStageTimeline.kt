/*
 * Keeps five fixed stages, a current index, elapsed time and the timing derived from the current
 * stage; reset() returns all three to the first stage.
 */
package app.epg

class AnimationStageTimeline {

    companion object {

        val defaultStages = listOf(

            Stage(0L, 220L),

            Stage(700L, 180L),

            Stage(1500L, 140L),

            Stage(2700L, 115L),

            Stage(4200L, 95L)
        )

        fun computeStage(stage: Stage): ScrollTiming {

            val scrollMs = stage.scrollDurationMs

            val easeOutMs = (scrollMs * 0.35f).toLong()

            // The second duration is the scroll time plus 35% of it, kept between 60 and 180 ms
            // above it: 100 ms gives 135, which is raised to 160.
            val easeInMs = (scrollMs + easeOutMs).coerceAtLeast(scrollMs + 60L).coerceAtMost(scrollMs + 180L)

            return ScrollTiming(scrollMs, easeInMs)
        }
    }

    val stages: List<Stage> = defaultStages

    var stageIndex = 0

    var stageElapsedMs = 0L

    var currentStage = computeStage(stages.first())

    fun reset() {

        stageIndex = 0

        stageElapsedMs = 0L

        currentStage = computeStage(stages.first())
    }
}
