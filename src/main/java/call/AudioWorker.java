/*
 * Runs one of three audio loops on its thread at urgent-audio priority, picked by rawType: file
 * capture, microphone capture or call playback. Capture loops push fixed-size buffers into the
 * Twilio capture sink through owner.deviceHandle and mark owner.capturing; playback pulls rendered
 * buffers through owner.renderHandle into the AudioTrack. Buffers, devices, flags and the listener
 * all belong to the CallAudioDevice owner, and each loop runs while its flag holds. On exit the
 * microphone loop calls onCaptureStopped, the file loop may call onFileEnded(true), and a failed
 * play() calls onPlaybackFailed.
 */
package call;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import app.garvarex.R;

import com.twilio.voice.AudioDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AudioWorker implements Runnable {
   /**
    * Every buffer, native handle, flag and callback the loops use is read from this owner on each
    * pass, so changes there take effect on the next pass.
    */
   public final CallAudioDevice owner;
   /**
    * 0 selects file capture, 1 microphone capture, and any other value playback.
    */
   public final int rawType;

   public AudioWorker(CallAudioDevice owner, int rawType) {
      this.rawType = rawType;
      this.owner = owner;
   }

   public final void run() {
        if(rawType == 0) {
            // Android's urgent-audio priority keeps the 10 ms pacing from being starved.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // With no connected call the file thread ends at once, leaving capturing false.
            if(!owner.callConnected.get()) {
                    Log.w("a0", "Call is not connected, exit file capturer thread");
                    owner.capturing.set(false);

            } else {
                    // Running total of bytes taken from the file, reported in the end and error
                    // logs.
                    int bytesRead = 0;

                    try {
                            while(owner.callConnected.get()) {
                                    owner.capturing.set(true);
                                    long firstTime = System.nanoTime();
                                    int len = -1;
                                    // fileInput is read again each pass; if it is null, len stays
                                    // -1 and the loop ends as at end of file.
                                    DataInputStream input = owner.fileInput;
                                    if(input != null) {
                                    len = input.read(owner.captureBuffer.array(), 0, owner.captureBufferSize);
                                    }
                                    // A zero-length read still counts: the whole buffer is then
                                    // zero-filled and sent as silence.
                                    if(len > -1) {
                                        bytesRead += len;
                                        // A read that fills the buffer's capacity is sent without
                                        // padding.
                                        if(len == owner.captureBuffer.capacity()) {
                                            AudioDevice.audioDeviceWriteCaptureData(owner.deviceHandle, owner.captureBuffer);
                                        } else {
                                            // This fills from the end of the bytes read up to
                                            // capacity, then flips so the whole buffer is sent from
                                            // position 0.
                                            ByteBuffer buffToRead = owner.captureBuffer;
                                            // Example: capacity 8 and len 3 leave bytes 3 to 7
                                            // zeroed, and flip makes positions 0 through 7 the
                                            // range sent.
                                            int lim = buffToRead.capacity();
                                            ((Buffer) buffToRead).position(len);
                                            ((Buffer) buffToRead).limit(lim);

                                            while(buffToRead.position() < lim) {
                                                buffToRead.put((byte) 0);
                                            }

                                            ((Buffer) buffToRead).limit(lim);
                                            ((Buffer) buffToRead).flip();
                                            AudioDevice.audioDeviceWriteCaptureData(owner.deviceHandle, owner.captureBuffer);
                                        }
                                        // Wait the remainder of the 10ms window
                                        long audioMillisecondsLimit = 10000000L;
                                        long deltaTime = System.nanoTime() - firstTime;
                                        // Example: a pass taking 3,000,000 ns leaves 7,000,000 ns,
                                        // so the sleep is 7 ms and 0 ns; a pass over 10 ms skips
                                        // the sleep.
                                        long timeUntilNextProcess = audioMillisecondsLimit - deltaTime;
                                        if (timeUntilNextProcess > 0) {
                                                Thread.sleep(timeUntilNextProcess / 1000000L, (int) (timeUntilNextProcess % 1000000L));
                                        }

                                    } else {
                                        Log.i("a0", "reached end of file " + bytesRead + " bytes written");
                                        break;
                                    }
                            }
                    } catch (Exception e) {
                            // Any read, native write or sleep error ends the loop, but the cleanup
                            // below still runs.
                            Log.e("a0", "Error writing file audio data, " + bytesRead + " bytes written", e);
                    }

                    owner.capturing.set(false);
                    if(owner.context != null){
                        // onFileEnded(true) is called only while the call is still connected, so the
                        // next queued request plays; otherwise the thread just ends.
                        if(owner.callConnected.get()){
                            owner.onFileEnded(true);
                        }
                    }
            }
        } else if(rawType == 1) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            try {
                    // If recording cannot start, a toast is shown and the thread returns without
                    // touching capturing or calling onCaptureStopped.
                    owner.audioRecord.startRecording();
            } catch (Exception e) {
                    Log.w("a0", "Error starting recording", e);
                    Toast.makeText(owner.context, R.string.contact_error, Toast.LENGTH_SHORT).show();
                    return;
            }

            Log.w("a0", "microphone capturer thread started");
            // Counts back-to-back failed reads; the first full read after a failure resets it.
            int consecutiveFailureCount = 0;

            // One stream serves every frame; the reset before each write keeps only the current
            // frame in it.
            ByteArrayOutputStream captureBufferStream = new ByteArrayOutputStream();
            while(owner.recording) {
                    if(!owner.callConnected.get()) {
                            Log.w("a0", "Call is not connected, exit microphone capturer thread");
                            break;
                    }

                    owner.capturing.set(true);
                    // Stays -1 if read throws, so an exception counts as a failed read.
                    int bytesRead = -1;

                    try {
                            bytesRead = owner.audioRecord.read(owner.microphoneBuffer, owner.microphoneBuffer.capacity());
                    } catch (Exception e) {
                            Log.e("a0", "Error reading microphone audio data", e);
                    }

                    // Only a read that fills the whole buffer is forwarded; shorter counts and
                    // error codes take the retry path.
                    if(bytesRead == owner.microphoneBuffer.capacity()) {

                        if(consecutiveFailureCount > 0){
                            Log.e("a0", "AudioRecord recovered: " + bytesRead);
                            consecutiveFailureCount = 0;
                        }

                        try {
                                AudioDevice.audioDeviceWriteCaptureData(owner.deviceHandle, owner.microphoneBuffer);
                                ((Buffer) owner.microphoneBuffer).rewind();
                                captureBufferStream.reset();
                                captureBufferStream.write(owner.microphoneBuffer.array(), 0, bytesRead);
                                // The listener gets a fresh array copy from toByteArray, so it may
                                // keep it after the buffer is refilled.
                                owner.listener.onSayAudioReady(captureBufferStream.toByteArray());
                        } catch (Exception e) {
                                Log.e("a0", "Error writing microphone audio data", e);
                        }
                    } else {
                        // Retry a few times, then stop capturing.
                        String message = "AudioRecord.read failed: " + bytesRead;
                        Log.e("a0", message);
                        // Example: three failed reads in a row each bump the count and pause 10
                        // ms; the fourth, with the count at 3, ends the loop.
                        if(consecutiveFailureCount < 3) {
                            consecutiveFailureCount++;
                            try {
                                    Thread.sleep(10);
                            } catch (InterruptedException e) {
                                    Log.e("a0", message, e);
                                    // An interrupt during the pause also ends capture.
                                    break;
                            }
                        } else {
                            // This case only adds a log line; the loop ends either way.
                            if(bytesRead == AudioRecord.ERROR_INVALID_OPERATION){
                                Log.w("a0", "AudioRecord.read invalid operation");
                                Log.e("a0", message);
                            }
                            break;
                        }

                    }
            }

            // Every exit from the loop reaches this, whether recording stopped, the call dropped
            // or reads kept failing.
            owner.onCaptureStopped();
            Log.w("a0", "microphone capturer thread exited");
            owner.capturing.set(false);

        } else {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                try {
                        // If play() throws, the owner is told and the thread returns before any
                        // render data is pulled.
                        owner.audioTrack.play();
                } catch (IllegalStateException e) {
                        Log.e("a0", "AudioTrack.play failed: " + e.getMessage());
                        owner.onPlaybackFailed();
                        return;
                }

                while(owner.playing) {
                        // Each pass pulls one buffer of rendered audio from the native side into
                        // playbackBuffer; the rewind at the end of the pass returns its position
                        // to 0 for the next pull.
                        AudioDevice.audioDeviceReadRenderData(owner.renderHandle, owner.playbackBuffer);

                        try {
                                AudioTrack track = owner.audioTrack;
                                int length = owner.playbackBuffer.capacity();
                                int bytesWritten;

                                if(track != null) {
                                   try {
                                       // A blocking write of the whole buffer; a null track or a
                                       // thrown error counts as -1.
                                       bytesWritten = track.write(owner.playbackBuffer, length, AudioTrack.WRITE_BLOCKING);
                                   } catch (Exception writeError) {
                                       Log.e("a0", "AudioTrack.write failed: " + writeError.getMessage());
                                       bytesWritten = -1;
                                   }
                                } else {
                                   bytesWritten = -1;
                                }

                                // Anything other than a full buffer, such as a partial write, is a
                                // failure here.
                                if(bytesWritten != owner.playbackBuffer.capacity()) {
                                        Log.e("a0", "AudioTrack.write failed: " + bytesWritten);
                                        // Only ERROR_INVALID_OPERATION stops playback; other short
                                        // writes are logged and the loop continues.
                                        if(bytesWritten == AudioTrack.ERROR_INVALID_OPERATION) {
                                                owner.playing = false;
                                                break;
                                        }
                                } else if(owner.listener != null) {
                                        int capacity = owner.playbackBuffer.capacity();
                                        ((Buffer) owner.playbackBuffer).rewind();
                                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                        byte [] allData;
                                        try (outputStream) {
                                                outputStream.write(owner.playbackBuffer.array(), 0, capacity);
                                                allData = outputStream.toByteArray();
                                                owner.listener.onAudioReceived(allData);
                                        } catch (IOException ioe) {
                                                Log.w("audio listener error", ioe);
                                        }
                                }
                        } catch (Exception e) {
                                // Any other exception, including one thrown by the listener, ends
                                // the playback loop.
                                Log.e("a0", "Error writing audio data", e);
                                break;
                        }

                    ((Buffer) owner.playbackBuffer).rewind();
                }
        }
    }

}
