package app.epg;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Shifts audio against video by player.audioOffsetMs. A positive offset delays audio through a
 * ring buffer of zero bytes; a negative one drops bytes after each flush. The output format always
 * equals the input.
 */
public final class AudioOffsetProcessor2 implements AudioProcessor {
    public int bytesPerSample;
    public byte[] delayBuffer;
    public int fillCount;
    public boolean active;
    public long delaySamples;
    public int readIndex;
    public int bufferSize;
    public long pendingSkip;
    public int channelCount;
    public int sampleRate;
    public int frameSize;
    public final VideoPlayerActivity_TV player;
    public boolean endOfStream;
    public ByteBuffer outputBuffer;

    public AudioOffsetProcessor2(VideoPlayerActivity_TV playerTv) {
        this.player = playerTv;
        this.bytesPerSample = 2;
        this.frameSize = 0;
        this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
        this.bufferSize = 0;
        this.delayBuffer = null;
        this.readIndex = 0;
        this.fillCount = 0;
        this.pendingSkip = 0L;
    }

    /**
     * Reuses the current output buffer when it has room, else allocates a direct buffer in native
     * order; either way it comes back cleared and ready for put.
     */
    public final ByteBuffer allocateOutput(int size) {
        if (this.outputBuffer.capacity() >= size) {
            ((Buffer) this.outputBuffer).clear();
            return this.outputBuffer;
        } else {
            return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
    }

    /**
     * The offset is stored on the player even before a format is known, so configure picks it up
     * later.
     */
    public final void setOffset(long offsetMs) {
        this.player.audioOffsetMs = offsetMs;

        // Before configure there is no rate or channel count; only the stored offset and the seek
        // take effect.
        if (this.sampleRate <= 0 || this.channelCount <= 0) {
            if (this.player.player != null && this.player.player.isPlaying()) {
                long cur = this.player.player.getCurrentPosition();
                this.player.player.seekTo(Math.max(cur - 1L, 0L));
            }
            return;
        }

        // Example: 48000 Hz and 100 ms give 4800 samples; stereo 16-bit has a 4-byte frame, so
        // bufferSize is 19200 bytes.
        this.delaySamples = (long) (this.sampleRate / 1000.0d * offsetMs);
        if (this.frameSize <= 0) {
            this.frameSize = this.channelCount * this.bytesPerSample;
        }

        long calcBytes = Math.abs(this.delaySamples) * (long) this.frameSize;
        // Clamped because the value is used as an array length.
        this.bufferSize = (calcBytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) calcBytes);

        this.readIndex = 0;
        this.fillCount = 0;
        this.pendingSkip = 0L;

        // The delay buffer starts full of zero bytes, so the first bufferSize output bytes are
        // zeros before any input comes out.
        if (this.delaySamples > 0L && this.bufferSize > 0) {
            if (this.delayBuffer == null || this.delayBuffer.length != this.bufferSize) {
                this.delayBuffer = new byte[this.bufferSize];
            }

            for (int i = 0; i < this.delayBuffer.length; i++) {
                this.delayBuffer[i] = 0;
            }

            this.readIndex = 0;
            this.fillCount = this.delayBuffer.length;
            this.pendingSkip = 0L;
            this.active = true;
        } else if (this.delaySamples < 0L && this.bufferSize > 0) {
            this.delayBuffer = null;
            this.readIndex = 0;
            this.fillCount = 0;
            // Example: -50 ms at 48000 Hz is -2400 samples; with a 4-byte frame, 9600 bytes are
            // dropped.
            this.pendingSkip = -this.delaySamples * (long) this.frameSize;
            this.active = this.pendingSkip > 0L;
        } else {
            this.delayBuffer = null;
            this.readIndex = 0;
            this.fillCount = 0;
            this.pendingSkip = 0L;
            this.bufferSize = 0;
            this.active = false;
        }

        // The short seek back makes the player flush its audio path, so the new delay applies to
        // what plays next.
        flush();
        if (this.player.player != null && this.player.player.isPlaying()) {
            long cur = this.player.player.getCurrentPosition();
            this.player.player.seekTo(Math.max(cur - 1L, 0L));
        }
    }

    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat inputAudioFormat) {
        AudioProcessor.AudioFormat inputFormat = inputAudioFormat;
        this.sampleRate = inputFormat.sampleRate;
        this.channelCount = inputFormat.channelCount;

        int detected = 0;
        switch (inputFormat.encoding) {
            case C.ENCODING_PCM_24BIT:
                detected = 3;
                break;
            case C.ENCODING_PCM_32BIT:
            case C.ENCODING_PCM_FLOAT:
                detected = 4;
                break;
            case C.ENCODING_PCM_8BIT:
                detected = 1;
                break;
            case C.ENCODING_PCM_16BIT:
                detected = 2;
                break;
            default:
                detected = 0;
                break;
        }

        // Unknown encodings fall back to 2 bytes per sample, so the frame size is never zero for a
        // nonzero channel count.
        this.bytesPerSample = detected > 0 ? detected : 2;
        if (detected <= 0) {
            Log.w("VideoPlayerActivity_TV", "AudioOffsetProcessor: unsupported encoding " + inputFormat.encoding + ", falling back to 16-bit PCM assumptions");
        }

        this.frameSize = this.channelCount * this.bytesPerSample;
        this.delaySamples = (long) (this.sampleRate / 1000.0d * (double) this.player.audioOffsetMs);

        long calcBytes = Math.abs(this.delaySamples) * (long) this.frameSize;
        this.bufferSize = (calcBytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) calcBytes);

        this.delayBuffer = null;
        this.readIndex = 0;
        this.fillCount = 0;
        this.pendingSkip = 0L;

        // A zero offset leaves the processor inactive, so the player bypasses it.
        if (this.bufferSize > 0 && this.delaySamples > 0L) {
            this.delayBuffer = new byte[this.bufferSize];
            this.readIndex = 0;
            this.fillCount = this.bufferSize;

            for (int i = 0; i < this.fillCount; i++) {
                this.delayBuffer[i] = 0;
            }
            this.active = true;
        } else if (this.bufferSize > 0 && this.delaySamples < 0L) {
            this.pendingSkip = -this.delaySamples * (long) this.frameSize;
            this.active = this.pendingSkip > 0L;
        } else {
            this.active = false;
        }

        Log.i("VideoPlayerActivity_TV", "AudioOffsetProcessor configuré: offset=" + this.player.audioOffsetMs + "ms, delaySamples=" + this.delaySamples + ", bufferBytes=" + this.bufferSize);
        this.endOfStream = false;
        // The format is returned unchanged; only timing changes.
        return inputAudioFormat;
    }

    @Override
    public void flush() {
        this.outputBuffer = EMPTY_BUFFER;
        // After a flush, a positive delay restarts from a full buffer of zero bytes and a negative
        // delay re-arms the skip, so every seek behaves like a fresh start.
        if (this.delaySamples > 0L && this.delayBuffer != null) {
            for (int i = 0; i < this.delayBuffer.length; i++) {
                this.delayBuffer[i] = 0;
            }
            this.readIndex = 0;
            this.fillCount = this.delayBuffer.length;
            this.pendingSkip = 0L;
        } else if (this.delaySamples < 0L) {
            this.fillCount = 0;
            this.readIndex = 0;
            this.pendingSkip = Math.max(0L, -this.delaySamples * (long) Math.max(this.frameSize, 0));
        } else {
            this.fillCount = 0;
            this.readIndex = 0;
            this.pendingSkip = 0L;
        }

        this.endOfStream = false;
    }

    @Override
    public ByteBuffer getOutput() {
        ByteBuffer output = this.outputBuffer;
        this.outputBuffer = EMPTY_BUFFER;
        return output;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isEnded() {
        // Ended only once end of stream is queued and the last output has been taken.
        return this.endOfStream && this.outputBuffer == EMPTY_BUFFER;
    }

    @Override
    public void queueEndOfStream() {
        this.endOfStream = true;
    }

    @Override
    public void queueInput(ByteBuffer buffer) {
        int remaining = buffer.remaining();
        if (remaining == 0) {
            return;
        }

        // No delay: input is copied through unchanged.
        if (this.delaySamples == 0L || this.bufferSize == 0) {
            this.outputBuffer = allocateOutput(remaining);
            this.outputBuffer.put(buffer);
            ((Buffer) this.outputBuffer).flip();
            return;
        }

        if (this.delaySamples > 0L && this.delayBuffer != null && this.fillCount > 0) {
            this.outputBuffer = allocateOutput(remaining);

            // Per byte, the oldest buffered byte is emitted, then the input byte is stored behind
            // it. Output length equals input length and lags by bufferSize bytes.
            for (int i = 0; i < remaining; i++) {
                byte outByte = 0;
                if (this.fillCount > 0) {
                    outByte = this.delayBuffer[this.readIndex];
                    this.readIndex = (this.readIndex + 1) % this.delayBuffer.length;
                    this.fillCount--;
                }

                byte inByte = buffer.get();

                if (this.fillCount < this.delayBuffer.length) {
                    this.delayBuffer[(this.readIndex + this.fillCount) % this.delayBuffer.length] = inByte;
                    this.fillCount++;
                }

                this.outputBuffer.put(outByte);
            }

            ((Buffer) this.outputBuffer).flip();
            return;
        }

        if (this.delaySamples < 0L && this.pendingSkip > 0L) {
            // A skip may span several input buffers; pendingSkip carries the rest over.
            int skip = (int) Math.min(this.pendingSkip, remaining);
            ((Buffer) buffer).position(buffer.position() + skip);
            this.pendingSkip = Math.max(0L, this.pendingSkip - skip);
        }

        int remaining2 = buffer.remaining();
        // When the whole buffer was skipped, an empty output is produced.
        if (remaining2 <= 0) {
            this.outputBuffer = allocateOutput(0);
            ((Buffer) this.outputBuffer).flip();
        } else {
            this.outputBuffer = allocateOutput(remaining2);
            this.outputBuffer.put(buffer);
            ((Buffer) this.outputBuffer).flip();
        }
    }

    @Override
    public void reset() {
        // Unlike flush, reset frees the delay buffer and deactivates the processor until the next
        // configure or setOffset.
        this.outputBuffer = EMPTY_BUFFER;
        this.delayBuffer = null;
        this.bufferSize = 0;
        this.readIndex = 0;
        this.fillCount = 0;
        this.pendingSkip = 0L;
        this.active = false;
        this.endOfStream = false;
    }
}
