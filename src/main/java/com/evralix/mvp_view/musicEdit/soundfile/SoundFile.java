/*
 * Decoding runs inside create: the file is checked, the first audio track found by MediaExtractor
 * is fed through a MediaCodec decoder, and the PCM output is gathered into one growing byte buffer
 * that becomes the shared sample store. Frame gains are computed from that store right after
 * decoding, and both writers read ranges from it by frame index, clamped to the decoded length.
 * WriteFile re-encodes through MediaCodec into MediaMuxer, while WriteWAVFile builds the header
 * and the little-endian bytes itself. Sample rate and channel count follow the decoder's output
 * format whenever it reports one.
 */
package com.evralix.mvp_view.musicEdit.soundfile;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A decoded audio file: its 16-bit PCM samples (interleaved by channel), and one loudness value
 * per frame of SAMPLES_PER_FRAME samples for drawing the waveform. A range of frames can be
 * written back as AAC (.m4a) or WAV.
 */
public class SoundFile {

    /** Told how far decoding is, 0..1; returning false stops decoding early. */
    public interface ProgressListener {
        /**
         * Called once per compressed sample fed to the decoder, and only when the file states a
         * duration; the fraction is that sample's time over the duration.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Samples per channel in one frame; frame indices here, in the writers and in the waveform are
     * counted in these.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Each dequeue waits at most 10 ms before the loop turns to the other side of the codec.
     */
    private static final long TIMEOUT_US = 10000;
    private static final String[] EXTENSIONS = {"mp3", "wav", "aac", "m4a", "3gpp", "3gp", "amr", "ogg", "acc"};

    private File mInputFile;
    private int mSampleRate;
    private int mChannels;
    /** Samples per channel. */
    private int mNumSamples;
    private ShortBuffer mSamples;
    private int mNumFrames;
    private int[] mFrameGains;

    /**
     * Instances come only from create, which always decodes before returning one.
     */
    private SoundFile() {
    }

    public static String[] getSupportedExtensions() {
        return EXTENSIONS;
    }

    public static boolean isFilenameSupported(String filename) {
        // Compares the text after a dot case-insensitively, so "Song.MP3" is accepted but a bare
        // "mp3" is not.
        String lower = filename.toLowerCase();
        for (String ext : EXTENSIONS) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    /** Decodes the file; returns null when its extension is not an audio type this can read. */
    public static SoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        // A missing file throws, while an unsupported extension only returns null, so callers must
        // handle both outcomes.
        if (!isFilenameSupported(f.getName())) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.readFile(f, progressListener);
        return soundFile;
    }

    public String getFiletype() {
        String name = mInputFile.getName();
        // Without a dot, lastIndexOf gives -1 and the whole lowercased name is returned.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    /** The samples, interleaved by channel; a read-only view starting at sample 0. */
    public ShortBuffer getSamples() {
        // The view shares the samples but keeps its own position, so a caller's relative reads do
        // not move the stored buffer.
        ShortBuffer samples = mSamples.asReadOnlyBuffer();
        samples.rewind();
        return samples;
    }

    private void readFile(File inputFile, ProgressListener progressListener) throws IOException {
        mInputFile = inputFile;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inputFile.getPath());
        } catch (IOException | RuntimeException e) {
            // Released before rethrowing so a failed open does not keep the extractor.
            extractor.release();
            throw e;
        }
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            // Only the first audio track is selected; any later tracks are ignored.
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + inputFile);
        }
        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // With no stated duration, progress is never reported and the buffer below is sized for
        // one second.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            throw e;
        }

        // Room for the whole file at the stated length, grown when the estimate is short.
        int expected = (int) Math.min(Integer.MAX_VALUE / 2, (durationUs / 1000000.0 + 1) * mSampleRate * mChannels * 2);
        // At least 64 KiB; for 10 s of 44100 Hz stereo the estimate is 11 * 44100 * 2 * 2 =
        // 1940400 bytes.
        ByteBuffer decoded = ByteBuffer.allocate(Math.max(expected, 1 << 16));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean keepGoing = true;
        try {
            while (keepGoing) {
                if (!inputDone) {
                    // Input and output are served in the same pass, so output buffers are drained
                    // while input is still being queued.
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        if (size < 0) {
                            // An empty buffer with the end flag tells the decoder no input is
                            // left; the loop then drains output until the flag comes back out.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            if (progressListener != null && durationUs > 0
                                    && !progressListener.reportProgress((double) extractor.getSampleTime() / durationUs)) {
                                // Stopped by the listener: keep what is decoded so far.
                                keepGoing = false;
                            }
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer out = codec.getOutputBuffer(outIndex);
                        // Only the valid region of the decoder's buffer is copied.
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        if (decoded.remaining() < info.size) {
                            // Grows to 1.5 times the old capacity plus the chunk: 65536 and a
                            // 4096-byte chunk give 104448; flip then put copies the bytes written
                            // so far.
                            ByteBuffer bigger = ByteBuffer.allocate((int) ((decoded.capacity() + info.size) * 1.5));
                            decoded.flip();
                            bigger.put(decoded);
                            decoded = bigger;
                        }
                        decoded.put(out);
                    }
                    // Every output buffer is handed back to the codec, empty or not, so the
                    // decoder keeps having buffers to fill.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's output can differ from what the container stated; the samples
                    // are later read with these values.
                    MediaFormat outFormat = codec.getOutputFormat();
                    mChannels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mSampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } finally {
            // Runs on success, on a stop by the listener and on errors alike.
            codec.stop();
            codec.release();
            extractor.release();
        }

        // flip limits the readable range to the decoded bytes; the order must be set before
        // asShortBuffer, which reads in the buffer's order, while allocate starts big-endian.
        decoded.flip();
        decoded.order(ByteOrder.LITTLE_ENDIAN);
        mSamples = decoded.asShortBuffer();
        // Shorts divided by channels: 88200 shorts of stereo are 44100 samples per channel.
        mNumSamples = mSamples.limit() / mChannels;
        computeGains();
    }

    /** Loudness of each frame: the root mean square of its samples, channels averaged. */
    private void computeGains() {
        // Rounds up so a partial last frame counts: 2500 samples give 3 frames, the last covering
        // 452.
        mNumFrames = (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        mFrameGains = new int[mNumFrames];
        for (int frame = 0; frame < mNumFrames; frame++) {
            int first = frame * SAMPLES_PER_FRAME;
            int last = Math.min(first + SAMPLES_PER_FRAME, mNumSamples);
            double sum = 0;
            for (int s = first; s < last; s++) {
                int value = 0;
                for (int c = 0; c < mChannels; c++) {
                    value += mSamples.get(s * mChannels + c);
                }
                // Integer division averages the channels, truncating toward zero; squaring in
                // double keeps the sum from overflowing.
                value /= mChannels;
                sum += (double) value * value;
            }
            // Divided by the frame's own length so the shorter last frame is not made quieter.
            mFrameGains[frame] = (int) Math.sqrt(sum / Math.max(1, last - first));
        }
    }

    /** Writes numFrames frames from startFrame as AAC in an MP4 (.m4a) file. */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Both ends are clamped to the decoded length; a start at or past the end leaves no
        // samples, and only the end flag is queued.
        int startSample = Math.min(startFrame * SAMPLES_PER_FRAME, mNumSamples);
        int endSample = Math.min((startFrame + numFrames) * SAMPLES_PER_FRAME, mNumSamples);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 64 kbit/s per channel, e.g. 128000 for stereo.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * mChannels);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        MediaMuxer muxer;
        try {
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            encoder.stop();
            encoder.release();
            throw e;
        }
        int track = -1;
        boolean muxerStarted = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int sample = startSample;
        boolean inputDone = false;
        try {
            while (true) {
                if (!inputDone) {
                    int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = encoder.getInputBuffer(inIndex);
                        in.clear();
                        // Whole samples per channel that fit in the buffer, no more than remain
                        // before endSample.
                        int count = Math.min(in.remaining() / (2 * mChannels), endSample - sample);
                        // Timestamps count from the range start: 44100 samples in, at 44100 Hz, is
                        // 1000000 microseconds.
                        long timeUs = (long) (sample - startSample) * 1000000L / mSampleRate;
                        if (count <= 0) {
                            encoder.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            in.order(ByteOrder.LITTLE_ENDIAN);
                            for (int i = sample * mChannels; i < (sample + count) * mChannels; i++) {
                                in.putShort(mSamples.get(i));
                            }
                            encoder.queueInputBuffer(inIndex, 0, count * 2 * mChannels, timeUs, 0);
                            sample += count;
                        }
                    }
                }
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The muxer can only start once the encoder reports its output format, so
                    // output arriving earlier is not written.
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (outIndex >= 0) {
                    ByteBuffer out = encoder.getOutputBuffer(outIndex);
                    // Codec-config buffers are skipped because that data reaches the muxer through
                    // the format given to addTrack.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        muxer.writeSampleData(track, out, info);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            encoder.stop();
            encoder.release();
            // MediaMuxer.stop is only valid after start, so it is skipped when no format was
            // reported.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /** Writes numFrames frames from startFrame as a 16-bit PCM WAV file. */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int startSample = Math.min(startFrame * SAMPLES_PER_FRAME, mNumSamples);
        int endSample = Math.min((startFrame + numFrames) * SAMPLES_PER_FRAME, mNumSamples);
        // 1 s of 44100 Hz stereo gives 176400 data bytes and a RIFF size of 176436.
        int dataBytes = (endSample - startSample) * mChannels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        // Counts everything after this field: the remaining 36 header bytes plus the data.
        header.putInt(36 + dataBytes);
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        // A 16-byte fmt chunk, format 1 for integer PCM, then the byte rate and block align, which
        // are 176400 and 4 for 44100 Hz stereo.
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) mChannels);
        header.putInt(mSampleRate);
        header.putInt(mSampleRate * mChannels * 2);
        header.putShort((short) (mChannels * 2));
        header.putShort((short) 16);
        header.put("data".getBytes("US-ASCII"));
        header.putInt(dataBytes);

        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(header.array());
            byte[] chunk = new byte[8192];
            int pos = 0;
            for (int i = startSample * mChannels; i < endSample * mChannels; i++) {
                short s = mSamples.get(i);
                // Low byte first, as WAV sample data is little-endian.
                chunk[pos++] = (byte) (s & 0xff);
                chunk[pos++] = (byte) ((s >> 8) & 0xff);
                // The chunk length is even and bytes arrive in pairs, so a full chunk never splits
                // a sample.
                if (pos == chunk.length) {
                    out.write(chunk);
                    pos = 0;
                }
            }
            // Writes the partial last chunk; when pos is 0 nothing is written.
            out.write(chunk, 0, pos);
        } finally {
            // Closed in finally so the stream is released even when a write fails.
            out.close();
        }
    }
}
