/*
 * Function objects chosen by a type code. Two of them ignore a String argument and build an empty
 * list or a new ItemCell. The third logs a Throwable from the group-counter refresh and returns
 * Unit.
 */
package app.epg

import android.util.Log
import app.model.ItemCell

class FactoryLambda(val type: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any {
        // Any code other than 0 or 1 takes the logging branch, and each cast throws on an argument
        // of the wrong type.
        when (this.type) {
            0 -> {
                p as String
                return ArrayList<Any>()
            }
            1 -> {
                p as String
                return ItemCell()
            }

            else -> {
                val error = p as Throwable
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment",
                    "Erreur lors du rafraîchissement des compteurs de groupes",
                    error
                )
                return Unit
            }
        }
    }

    companion object {
        val LIST_FACTORY: FactoryLambda = FactoryLambda(0)
        val ITEM_FACTORY: FactoryLambda = FactoryLambda(1)
        val ERROR_LOGGER: FactoryLambda = FactoryLambda(2)
    }
}
