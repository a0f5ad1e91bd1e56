/*
 * Shifts a 16-bit PCM audio stream in time by the offset stored on the player activity, acting as
 * a Media3 AudioProcessor. configure turns the offset into a frame count, allocates a zero-filled
 * ring buffer and, for a positive offset, a block of leading silence. queueInput first emits that
 * silence, then reads bytes back from the ring a fixed distance behind where it writes. getOutput
 * hands over the single pending output buffer and clears it, so each result must be taken before
 * the next queueInput replaces it. setAudioOffset and format changes set needsFlush, and the next
 * queueInput honours it before processing.
 */
package app.epg;

import android.util.Log;

import androidx.media3.common.audio.AudioProcessor;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Processeur audio qui introduit un décalage (délai) sur le flux audio.
 * • OFFSET POSITIF (+) = décale l'audio APRÈS la vidéo (retard)
 * • OFFSET NÉGATIF (−) = décale l'audio AVANT la vidéo (avance)
 */
public final class AudioOffsetProcessor implements AudioProcessor {
    /**
     * Delay in frames, signed: positive holds audio back and negative moves it earlier. It is
     * derived as sampleRate / 1000 * offsetMs.
     */
    public long delaySamples;
    public int sampleRate;
    public int channelCount;
    /**
     * Equals channelCount * 2, which assumes 16-bit samples; the initial 4 matches 16-bit stereo.
     */
    public int bytesPerFrame;
    /**
     * Zero bytes emitted once before real audio when the delay is positive. The buffer is flipped
     * for reading, so remaining() is the silence still owed.
     */
    public ByteBuffer delayBuffer;

    /**
     * True only after configure succeeds with a non-zero offset, or after setAudioOffset with a
     * non-zero offset; otherwise queueInput passes audio through.
     */
    public boolean active;
    /**
     * Equals |delaySamples| * bytesPerFrame. For example, 100 ms at 48 kHz stereo gives 4800
     * frames * 4 = 19200 bytes.
     */
    public int delayBufferSize;

    public boolean endOfStream;

    public ByteBuffer outputBuffer;
    /**
     * Ring of past input, accessed only by absolute index through writeIndex, so its position is
     * never used for reads.
     */
    public ByteBuffer circularBuffer;
    public int circularBufferSize;


    /**
     * Next ring slot to write; it wraps to 0 when it reaches circularBufferSize.
     */
    public int writeIndex;
    /**
     * False while the leading silence or the preload is still in progress; once true, queueInput
     * uses the steady-state read-behind path.
     */
    public boolean primed;
    /**
     * Bytes of silence emitted, or bytes preloaded, in the current priming phase.
     */
    public int primedBytes;
    /**
     * Set when the delay or format changes, so the next queueInput runs flush before it touches
     * the input.
     */
    public boolean needsFlush;
    public final VideoPlayerActivity activity;

    /**
     * Every buffer starts as EMPTY_BUFFER and active starts false, so audio passes through until
     * configure allocates the buffers.
     */
    public AudioOffsetProcessor(VideoPlayerActivity activity) {
        ByteBuffer buffer = EMPTY_BUFFER;
        this.activity = activity;
        this.outputBuffer = buffer;
        this.delayBuffer = buffer;
        this.delayBufferSize = 0;
        this.circularBuffer = buffer;
        this.bytesPerFrame = 4;
        this.circularBufferSize = 0;
        this.writeIndex = 0;
        this.primed = false;
        this.primedBytes = 0;
        this.needsFlush = false;
    }

    /**
     * Static, so these are shared by every instance; together they limit the progress log to one
     * line per 5 seconds. framesSinceLog counts queueInput calls, not audio frames.
     */
    public static long lastLogTime;
    public static int framesSinceLog;

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final AudioFormat configure(AudioFormat inputAudioFormat) {
        Log.d("VideoPlayerActivity", "AudioOffsetProcessor.configure appel\u00e9 avec format: " + inputAudioFormat.sampleRate + "Hz, " + inputAudioFormat.channelCount + " canaux, encodage=" + inputAudioFormat.encoding);

        // The previous format is kept to detect a change; on the first call both values are 0, so
        // any format counts as changed.
        int oldSampleRate = this.sampleRate;
        int oldChannelCount = this.channelCount;

        this.sampleRate = inputAudioFormat.sampleRate;
        this.channelCount = inputAudioFormat.channelCount;

        // Non-positive values fall back to 48000 Hz and 2 channels so that the delay and buffer
        // sizes derived below are not zero.
        if (this.sampleRate <= 0) {
            this.sampleRate = 48000;
        }

        if (this.channelCount <= 0) {
            this.channelCount = 2;
        }

        boolean formatChanged = (oldSampleRate != this.sampleRate) || (oldChannelCount != this.channelCount);

        if (formatChanged) {
            Log.d("VideoPlayerActivity", "AudioOffsetProcessor: reconfiguration audio " + oldSampleRate + "Hz/" + oldChannelCount + " canaux -> " + this.sampleRate + "Hz/" + this.channelCount + " canaux");
        }

        // The input encoding is not checked; two bytes per sample per channel is assumed.
        this.bytesPerFrame = this.channelCount * 2;

        long oldDelaySamples = this.delaySamples;
        // For example, 48000 Hz and -50 ms gives 48.0 * -50 = -2400 frames. The cast truncates
        // toward zero.
        this.delaySamples = (long) (((double) this.sampleRate / 1000.0d) * activity.audioOffsetMs);

        boolean delayChanged = (oldDelaySamples != this.delaySamples);

        Log.d("VideoPlayerActivity", "AudioOffsetProcessor: d\u00e9lai configur\u00e9 \u00e0 " + activity.audioOffsetMs + "ms = " + this.delaySamples + " \u00e9chantillons \u00e0 " + this.sampleRate + " Hz");

        // Math.abs makes a negative delay size the buffers the same way as a positive one.
        this.delayBufferSize = ((int) Math.abs(this.delaySamples)) * this.bytesPerFrame;

        // Priming restarts from scratch, but the flush itself is deferred to the next queueInput
        // through needsFlush.
        if (formatChanged || delayChanged) {
            this.primed = false;
            this.writeIndex = 0;
            this.primedBytes = 0;
            this.needsFlush = true;
        }

        if (activity.audioOffsetMs != 0 && this.delayBufferSize > 0) {
            try {
                // sampleRate * 1000 / 1000 is simply sampleRate, meaning one second of frames.
                int minFramesRequired = this.sampleRate * 1000 / 1000;
                // The ring is the larger of three delay lengths or one second of audio. For
                // example, 100 ms at 48 kHz stereo gives max(19200 * 3, 48000 * 4) = 192000 bytes.
                int phaseAccuracyBoost = Math.max(this.delayBufferSize * 3, minFramesRequired * this.bytesPerFrame);

                this.circularBufferSize = phaseAccuracyBoost;
                this.circularBuffer = ByteBuffer.allocateDirect(this.circularBufferSize);
                this.circularBuffer.order(ByteOrder.nativeOrder());

                Log.d("VideoPlayerActivity", "AudioOffsetProcessor: buffer circulaire allou\u00e9: " + this.circularBufferSize + " bytes (" + "\u00e9quivalent \u00e0 " + (this.circularBufferSize / this.bytesPerFrame / this.sampleRate * 1000) + " ms \u00e0 " + this.sampleRate + "Hz)");

                this.circularBuffer.clear();
                for (int i = 0; i < this.circularBufferSize; i++) {
                    this.circularBuffer.put((byte) 0);
                }
                // clear puts the position back to 0 after the fill; reads and writes use absolute
                // indices.
                this.circularBuffer.clear();

                if (this.delaySamples > 0) {
                    this.delayBuffer = ByteBuffer.allocateDirect(this.delayBufferSize);
                    this.delayBuffer.order(ByteOrder.nativeOrder());

                    this.delayBuffer.clear();
                    for (int i = 0; i < this.delayBufferSize; i++) {
                        this.delayBuffer.put((byte) 0);
                    }

                    // After the flip the position is 0 and the limit is delayBufferSize, so the
                    // whole block counts as silence still to emit.
                    this.delayBuffer.flip();
                    Log.d("VideoPlayerActivity", "AudioOffsetProcessor: tampon de silence initial cr\u00e9\u00e9 (" + this.delayBufferSize + " bytes) pour d\u00e9calage POSITIF (retard audio)");
                } else {
                    this.delayBuffer = EMPTY_BUFFER;
                    Log.d("VideoPlayerActivity", "AudioOffsetProcessor: pr\u00e9par\u00e9 pour d\u00e9calage N\u00c9GATIF (avance audio)");
                }

                this.active = true;
                Log.d("VideoPlayerActivity", "AudioOffsetProcessor ACTIV\u00c9: d\u00e9lai=" + activity.audioOffsetMs + "ms, \u00e9chantillons=" + this.delaySamples + ", tampon circulaire=" + this.circularBufferSize + " bytes");
            } catch (Exception e) {
                // Any exception leaves the processor inactive with empty buffers, so queueInput
                // copies audio straight through.
                Log.e("VideoPlayerActivity", "Erreur lors de l'allocation des buffers audio: " + e.getMessage(), e);
                this.active = false;
                this.delayBuffer = EMPTY_BUFFER;
                this.circularBuffer = EMPTY_BUFFER;
                this.circularBufferSize = 0;
                this.writeIndex = 0;
                this.primed = false;
                this.primedBytes = 0;
            }
        } else {
            // This is reached when the offset is 0 or the truncated frame count is 0, as with 1 ms
            // at a rate under 1000 Hz.
            this.active = false;
            this.delayBuffer = EMPTY_BUFFER;
            this.circularBuffer = EMPTY_BUFFER;

            if (activity.audioOffsetMs == 0) {
                Log.d("VideoPlayerActivity", "AudioOffsetProcessor D\u00c9SACTIV\u00c9 - Pas de d\u00e9calage demand\u00e9 (0ms)");
            } else {
                Log.w("VideoPlayerActivity", "AudioOffsetProcessor D\u00c9SACTIV\u00c9 - Taille de tampon nulle malgr\u00e9 d\u00e9calage de " + activity.audioOffsetMs + "ms");
            }
        }

        this.endOfStream = false;
        // The format is returned unchanged because the processor only shifts bytes in time and
        // never converts them.
        return inputAudioFormat;
    }

    @Override
    public final void flush() {
        // Any output not yet taken by getOutput is dropped.
        this.outputBuffer = EMPTY_BUFFER;

        if (this.delayBuffer != EMPTY_BUFFER) {
            this.delayBuffer.clear();

            // The silence is refilled so that the full delay is applied again after each flush.
            if (this.delaySamples > 0 && this.delayBufferSize > 0) {
                try {
                    for (int i = 0; i < this.delayBufferSize; i++) {
                        this.delayBuffer.put((byte) 0);
                    }
                    this.delayBuffer.flip();
                } catch (Exception e) {
                    // Le tampon est trop petit ou une autre erreur est survenue
                    this.delayBuffer = EMPTY_BUFFER;
                }
            }
        }

        // The ring is zeroed and writeIndex reset so that audio from before the flush is never
        // read back.
        if (this.circularBuffer != EMPTY_BUFFER && this.circularBufferSize > 0) {
            this.circularBuffer.clear();

            try {
                // Remplir le buffer circulaire avec des zéros
                for (int i = 0; i < this.circularBufferSize; i++) {
                    this.circularBuffer.put((byte) 0);
                }
                this.circularBuffer.clear(); // Remettre le curseur au début
            } catch (Exception e) {
                this.circularBuffer = EMPTY_BUFFER;
            }

            this.writeIndex = 0;
        }

        // Réinitialiser tous les indicateurs d'état
        this.primed = false;
        this.primedBytes = 0;
        this.endOfStream = false;

        Log.d("VideoPlayerActivity", "AudioOffsetProcessor.flush: R\u00e9initialisation des buffers audio");
    }

    @Override
    public final ByteBuffer getOutput() {
        try {
            // The pending buffer is handed over and cleared in one step, so a second call returns
            // EMPTY_BUFFER until queueInput produces more.
            ByteBuffer byteBuffer = this.outputBuffer;
            this.outputBuffer = EMPTY_BUFFER;
            if (byteBuffer != null) {
                return byteBuffer;
            }
            return EMPTY_BUFFER;
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "AudioOffsetProcessor.getOutput: Erreur: " + e.getMessage());
            this.outputBuffer = EMPTY_BUFFER; // S'assurer que l'état reste cohérent
            return EMPTY_BUFFER;
        }
    }

    @Override
    public final boolean isEnded() {
        // The processor counts as ended only after queueEndOfStream and once the pending output
        // has been fully consumed.
        if (this.endOfStream) {
            ByteBuffer byteBuffer = this.outputBuffer;
            return byteBuffer == EMPTY_BUFFER || !byteBuffer.hasRemaining();
        }
        return false;
    }

    @Override
    public final void queueEndOfStream() {
        this.endOfStream = true;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        // Null input produces no output and leaves the previous pending output in place.
        if (inputBuffer == null) {
            Log.w("VideoPlayerActivity", "AudioOffsetProcessor.queueInput: inputBuffer null");
            return;
        }

        int position;
        int limit;
        int remaining;
        try {
            position = inputBuffer.position();
            limit = inputBuffer.limit();
            remaining = limit - position;
            framesSinceLog++;

            long currentTime = System.currentTimeMillis();

            if (currentTime - lastLogTime > 5000) {
                Log.d("VideoPlayerActivity", "AudioOffsetProcessor.queueInput: " + framesSinceLog + " frames traitées depuis le dernier log, offsetActif=" + this.active + ", décalage=" + activity.audioOffsetMs + "ms");
                lastLogTime = currentTime;
                framesSinceLog = 0;
            }

            // The deferred flush runs here, before any input is read, so a new delay starts from a
            // zeroed ring.
            if (needsFlush) {
                try {
                    flush();
                    needsFlush = false;
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Erreur lors du flush de reconfiguration: " + e.getMessage());
                    needsFlush = false;
                }
            }

            // In pass-through the input bytes are copied to the output and the input is marked
            // as consumed.
            if (remaining == 0 || !this.active || this.delaySamples == 0) {
                // The pass-through copy keeps the input's byte order and marks the whole input as
                // consumed.
                if (remaining > 0) {
                    this.outputBuffer = ByteBuffer.allocateDirect(remaining).order(inputBuffer.order());
                    this.outputBuffer.put(inputBuffer);
                    this.outputBuffer.flip();
                    inputBuffer.position(limit);
                }

                return;
            }

            try {
                // The existing output buffer is reused when it is large enough; otherwise a
                // native-order buffer of exactly remaining bytes is allocated.
                if (this.outputBuffer == EMPTY_BUFFER || outputBuffer.capacity() < remaining) {
                    this.outputBuffer = ByteBuffer.allocateDirect(remaining);
                    this.outputBuffer.order(ByteOrder.nativeOrder());
                } else {
                    this.outputBuffer.clear();
                }
            } catch (OutOfMemoryError e) {
                Log.e("VideoPlayerActivity", "AudioOffsetProcessor: Pas de m\u00e9moire pour buffer sortie: " + remaining + " bytes");
                // If allocation fails, the output becomes an unmodified view of the input's
                // remaining bytes.
                this.outputBuffer = inputBuffer.slice().order(inputBuffer.order());
                inputBuffer.position(limit);
                return;
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "AudioOffsetProcessor: Erreur allocation buffer sortie: " + e.getMessage());
                this.outputBuffer = inputBuffer.slice().order(inputBuffer.order());
                inputBuffer.position(limit);
                return;
            }
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "AudioOffsetProcessor.queueInput: Erreur critique: " + e.getMessage(), e);
            this.active = false;

            this.outputBuffer = inputBuffer.slice().order(inputBuffer.order());
            inputBuffer.position(inputBuffer.limit());
            return;
        }

        try {
            // With no ring the delay cannot be applied, so the input is copied through unchanged.
            if (this.circularBuffer == EMPTY_BUFFER || this.circularBufferSize == 0) {
                this.outputBuffer.put(inputBuffer);
                this.outputBuffer.flip();
                inputBuffer.position(limit);
                return;
            }

            // Output per call stays at remaining bytes. Silence takes silenceBytes of it, and the
            // earliest buffered input bytes follow. Every input byte is written to the ring.
            if (!this.primed) {
                if (this.delaySamples > 0) {
                    if (this.delayBuffer.hasRemaining()) {
                        // For example, with 19200 bytes of silence owed and 4096-byte inputs, each
                        // call emits 4096 silence bytes and none of the input. The silence runs
                        // out on the fifth call, which emits 2816 silence bytes followed by 1280
                        // ring bytes.
                        int silenceBytes = Math.min(this.delayBuffer.remaining(), remaining);

                        for (int i = 0; i < silenceBytes; i++) {
                            this.outputBuffer.put(this.delayBuffer.get());
                        }

                        this.primedBytes += silenceBytes;
                        int remainingAfterSilence = remaining - silenceBytes;

                        while (inputBuffer.hasRemaining()) {
                            byte sample = inputBuffer.get();

                            // An absolute put does not move the ring's position.
                            this.circularBuffer.put(this.writeIndex++, sample);

                            if (this.writeIndex >= this.circularBufferSize) {
                                this.writeIndex = 0;
                            }
                        }

                        if (remainingAfterSilence > 0) {
                            for (int i = 0; i < remainingAfterSilence; i++) {
                                // Ring slots are read from index 0, which after a flush holds the
                                // first bytes written since that flush.
                                this.outputBuffer.put(this.circularBuffer.get(i));
                            }
                        }

                        // Once the silence is used up, later calls take the steady-state path.
                        if (!this.delayBuffer.hasRemaining()) {
                            this.primed = true;
                            Log.d("VideoPlayerActivity", "AudioOffsetProcessor: initialisation termin\u00e9e avec " + this.primedBytes + " bytes de silence");
                        }
                    }
                } else {
                    int silenceBytesToFill = Math.min(this.delayBufferSize, remaining);
                    // The preload is capped by half the ring, by the bytes still to preload and by
                    // this call's size. For example, with delayBufferSize 9600 and 4096-byte
                    // inputs, the calls preload 4096, 4096 and then 1408 bytes.
                    int samplesToPreload = Math.min(this.circularBufferSize / 2, Math.min(this.delayBufferSize - this.primedBytes, remaining));

                    for (int i = 0; i < samplesToPreload; i++) {
                        if (inputBuffer.hasRemaining()) {
                            byte sample = inputBuffer.get();

                            this.circularBuffer.put(this.writeIndex++, sample);

                            if (this.writeIndex >= this.circularBufferSize) {
                                this.writeIndex = 0;
                            }
                        }
                    }

                    this.primedBytes += samplesToPreload;

                    // Until the preload target is reached, zeros are emitted instead of the input
                    // being held back.
                    if (this.primedBytes < Math.abs(this.delayBufferSize)) {
                        for (int i = 0; i < remaining - samplesToPreload; i++) {
                            this.outputBuffer.put((byte) 0);
                        }
                    } else {
                        this.primed = true;
                        Log.d("VideoPlayerActivity", "AudioOffsetProcessor: pr\u00e9chargement termin\u00e9 avec " + this.primedBytes + " bytes pr\u00e9charg\u00e9s");

                        // Reading starts at writeIndex, so each output byte is the input byte
                        // just written after the preloaded bytes.
                        int tempReadIndex = this.writeIndex;

                        for (int i = 0; i < remaining - samplesToPreload; i++) {
                            if (inputBuffer.hasRemaining()) {
                                byte sample = inputBuffer.get();
                                this.circularBuffer.put(this.writeIndex++, sample);

                                if (this.writeIndex >= this.circularBufferSize) {
                                    this.writeIndex = 0;
                                }
                            }

                            this.outputBuffer.put(this.circularBuffer.get(tempReadIndex++));

                            if (tempReadIndex >= this.circularBufferSize) {
                                tempReadIndex = 0;
                            }
                        }
                    }
                }
            } else {
                int delayedPosition;
                // The byte distance is recomputed from delaySamples and bytesPerFrame rather than
                // read from delayBufferSize.
                int delayBytes = ((int) Math.abs(delaySamples)) * bytesPerFrame;

                if (delaySamples > 0) {
                    // The read position trails writeIndex by delayBytes. Java's % keeps the sign
                    // of a negative operand, so a ring size is added back: writeIndex 1000,
                    // delayBytes 19200 and ring 192000 give -18200 + 192000 = 173800.
                    delayedPosition = (writeIndex - delayBytes) % circularBufferSize;

                    if (delayedPosition < 0) {
                        delayedPosition += circularBufferSize;
                    }

                    for (int i = 0; i < remaining && inputBuffer.hasRemaining(); i++) {
                        // Each slot is read before it is overwritten, so its old byte reaches the
                        // output first.
                        byte delayedSample = circularBuffer.get(delayedPosition);
                        outputBuffer.put(delayedSample);

                        byte sample = inputBuffer.get();
                        circularBuffer.put(writeIndex, sample);

                        delayedPosition = (delayedPosition + 1) % circularBufferSize;
                        writeIndex = (writeIndex + 1) % circularBufferSize;
                    }
                } else {
                    // Reading starts at the slot where this call's writes begin, after the whole
                    // input has been stored.
                    delayedPosition = writeIndex;

                    while (inputBuffer.hasRemaining()) {
                        byte sample = inputBuffer.get();
                        circularBuffer.put(writeIndex, sample);
                        writeIndex = (writeIndex + 1) % circularBufferSize;
                    }

                    for (int i = 0; i < remaining; i++) {
                        byte delayedSample = circularBuffer.get(delayedPosition);
                        outputBuffer.put(delayedSample);
                        delayedPosition = (delayedPosition + 1) % circularBufferSize;
                    }
                }
            }
        } catch (Exception e) {
            // On any error the input is rewound to its start and copied through unprocessed.
            inputBuffer.position(position);
            outputBuffer.clear();
            outputBuffer.put(inputBuffer);
        }

        // The flip readies the output for getOutput, and moving the input to its limit marks it
        // fully consumed.
        outputBuffer.flip();
        inputBuffer.position(limit);
    }

    @Override
    public final void reset() {
        // flush zeroes the buffers first; the references are then dropped, and audio passes
        // through until configure or setAudioOffset runs again.
        flush();

        this.delayBuffer = EMPTY_BUFFER;
        this.outputBuffer = EMPTY_BUFFER;
        this.circularBuffer = EMPTY_BUFFER;
        this.circularBufferSize = 0;
        this.writeIndex = 0;
        this.primed = false;
        this.active = false;

        Log.d("VideoPlayerActivity", "AudioOffsetProcessor.reset: Lib\u00e9ration compl\u00e8te des ressources audio");
    }

    public final void setAudioOffset(long offsetMs) {
        Log.d("VideoPlayerActivity", "AudioOffsetProcessor.setAudioOffset: ancien=" + activity.audioOffsetMs + "ms, nouveau=" + offsetMs + "ms");

        // An offset of 0 disables processing and releases all buffers through reset.
        if (offsetMs == 0) {
            activity.audioOffsetMs = 0;
            this.delaySamples = 0;
            this.delayBufferSize = 0;
            this.active = false;

            reset();
            return;
        }

        activity.audioOffsetMs = offsetMs;
        // The last configured format is used, with the same 48000 Hz and 2-channel defaults as
        // configure when none is set yet.
        int sRate = this.sampleRate;
        if (sRate <= 0) sRate = 48000;
        int cCount = this.channelCount;
        if (cCount <= 0) cCount = 2;
        this.bytesPerFrame = 2 * cCount;

        this.delaySamples = (long) (((double) sRate / 1000.0d) * activity.audioOffsetMs);
        int newDelayBufferSize = ((int) Math.abs(this.delaySamples)) * this.bytesPerFrame;

        // The silence buffer is reallocated when its size changes, when a positive delay has none,
        // or when the current one is too small.
        if (newDelayBufferSize != this.delayBufferSize || (this.delaySamples > 0 && this.delayBuffer == EMPTY_BUFFER) || (this.delayBuffer != EMPTY_BUFFER && this.delayBuffer.capacity() < newDelayBufferSize)) {

            this.delayBufferSize = newDelayBufferSize;

            try {
                if (this.delayBufferSize > 0) {
                    this.delayBuffer = ByteBuffer.allocateDirect(this.delayBufferSize);
                    this.delayBuffer.order(ByteOrder.nativeOrder());

                    // Si délai positif, remplir avec des zéros immédiatement
                    if (this.delaySamples > 0) {
                        this.delayBuffer.clear();
                        for (int i = 0; i < this.delayBufferSize; i++) {
                            this.delayBuffer.put((byte) 0);
                        }
                        this.delayBuffer.flip(); // Réinitialiser pour lecture
                    }
                } else {
                    // Taille nulle : pas de tampon de délai
                    this.delayBuffer = EMPTY_BUFFER;
                    Log.d("VideoPlayerActivity", "AudioOffsetProcessor: tampon de d\u00e9lai d\u00e9sactiv\u00e9 (taille 0)");
                }
            } catch (Exception e) {
                // Échec de l'allocation : pas de tampon de délai
                this.delayBuffer = EMPTY_BUFFER;
            }
        }

        // Reset state
        this.needsFlush = true;
        // Setting needsFlush means the flush runs now and again on the next queueInput.
        flush();

        // The ring is not resized here and keeps its size from the last configure; with no ring
        // allocated, queueInput copies input straight through.
        this.active = (offsetMs != 0);

        Log.d("VideoPlayerActivity", "AudioOffsetProcessor: configuration termin\u00e9e (d\u00e9lai=" + activity.audioOffsetMs + "ms, " + this.delaySamples + " \u00e9chantillons)" + ", actif=" + this.active);
    }
}
