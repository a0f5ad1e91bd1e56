/*
 * Runs one of several blocking jobs picked by `kind`, casting `target` to the type that job needs.
 * The jobs open encrypted device identity preferences, parse a Lottie composition or wrap one in a
 * result, delete a Firebase installation, read remote config defaults or stored config, count
 * films items, or hand out the next alarm manager id from the WorkManager preference table. A
 * target that does not match its kind throws ClassCastException.
 */
package app.util

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference
import app.cloudsync.ChannelsSource
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.RemoteConfigComponent
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.albevo.wave_iptv.FilmsActivity
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.Callable

class MultiTaskCallable(
    val target: Any,
    val kind: Int,
) : Callable<Any?> {
    @Throws(IOException::class, GeneralSecurityException::class)
    override fun call(): Any? {
        when (kind) {
            0 -> {
                val provider = target as DeviceIdentityProvider
                provider.run {
                    // The master key is created or loaded from the Android Keystore. Keys are
                    // encrypted with deterministic AES256-SIV so lookups still match, and values
                    // are encrypted with AES256-GCM.
                    val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                    return EncryptedSharedPreferences.create(
                        "device_identity_prefs",
                        key,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                    )
                }
            }
            1 -> {
                // A null cache key means the parsed composition is not cached.
                return LottieCompositionFactory.fromJsonInputStreamSync(target as ByteArrayInputStream, null)
            }
            2 -> {
                val composition = target as LottieComposition
                return LottieResult(composition)
            }
            3 -> {
                // Returns the deletion Task without waiting for it to finish.
                return (target as FirebaseInstallations).delete()
            }
            4 -> {
                return (target as RemoteConfigComponent).getDefault()
            }
            5 -> {
                return (target as ConfigStorageClient).read()
            }
            6 -> {
                target as FilmsActivity
                return FilmsActivity.countItems(target)
            }
            else -> {
                // Hands out the next alarm manager id, wrapping back to 0 after Int.MAX_VALUE.
                target as ChannelsSource
                val db = target.workDatabase as WorkDatabase
                val dao = db.preferenceDao()
                // A missing key reads as 0, and the stored Long is narrowed to Int.
                val lastId = dao.getLongValue("next_alarm_manager_id")?.toInt() ?: 0
                // Returns the old id and stores the next one: a stored 5 returns 5 and saves 6,
                // while Int.MAX_VALUE is returned and 0 is saved.
                val nextId = if (lastId == Int.MAX_VALUE) 0 else lastId + 1
                db.preferenceDao().insertPreference(Preference("next_alarm_manager_id", nextId.toLong()))
                return lastId
            }
        }
    }
}
