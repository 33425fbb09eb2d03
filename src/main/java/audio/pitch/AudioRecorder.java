/*
 * Captures mono 16-bit microphone audio at 8000 Hz on a background thread, runs each buffer
 * through a SpectrumAnalyzer and averages its magnitudes over three fixed bands (0–400, 400–800
 * and 800–1200 Hz). Each band's FrequencyRange tracks a level. When a buffer's average rises more
 * than the band's margin above that level, the listener gets onRangeDetected, and after every
 * buffer it gets onBufferRead. start() creates the record, the analyzer and the worker thread
 * together, and stop() clears the recording flag, joins the thread and releases the record.
 * averageMagnitude reads the analyzer, so it needs start() to have run first.
 */
package audio.pitch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AudioRecorder {
	
	public static final Companion Companion = new Companion(null);
	private final Context context;
	private final Listener listener;
	private SpectrumAnalyzer fft;
	/**
	 * start() and stop() write this flag on the caller's thread while the worker loops read it,
	 * and volatile makes the worker see the change.
	 */
	private volatile boolean recording;
	private int minBufferSize;
	private AudioRecord recorder;
	private Thread thread;
	/**
	 * Set when getMinBufferSize returns an error code, and start() then returns quietly without
	 * recording.
	 */
	private boolean unsupported;
	private final int fftSize;
	private final FrequencyRange lowTracker;
	private final FrequencyRange midTracker;
	private final FrequencyRange highTracker;
	private ArrayList<FrequencyRange> ranges;
	private final double[] lowRange;
	private final double[] midRange;
	private final double[] highRange;
	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;


	public AudioRecorder(Context context, Listener listener) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.listener = listener;
		this.fftSize = 256;
		this.ranges = new ArrayList();
		this.lowRange = new double[] { 0.0, 400.0 };
		this.midRange = new double[] { 400.0, 800.0 };
		this.highRange = new double[] { 800.0, 1200.0 };
		// This is a byte count for the record, but processAudio also uses it as the number of
		// shorts to allocate and request per read.
		this.minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

		if (this.minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			this.unsupported = true;
			Log.e("DEBUG_DJ_APP", "The recording parameters are not supported by the hardware, or an invalid parameter was passed.");
		} else if (this.minBufferSize == AudioRecord.ERROR) {
			this.unsupported = true;
			Log.e("DEBUG_DJ_APP", "The implementation was unable to query the hardware for its input properties, or the minimum buffer size expressed in bytes.");
		} else {
			Log.d("DEBUG_DJ_APP", "AudioRecord minimum buffer size : " + minBufferSize);
		}

		this.lowTracker = new FrequencyRange(lowRange);
		this.midTracker = new FrequencyRange(midRange);
		this.highTracker = new FrequencyRange(highRange);
		this.ranges.add(this.lowTracker);
		this.ranges.add(this.midTracker);
		this.ranges.add(this.highTracker);
	}

	private final void processAudio() {
		short[] buffer = new short[minBufferSize];
		fft.setActive(true);
		while (recording) {
			AudioRecord localRecord = recorder;
			Intrinsics.checkNotNull(localRecord);
			int read = localRecord.read(buffer, 0, minBufferSize);

			SpectrumAnalyzer localFFT = fft;
			Intrinsics.checkNotNull(localFFT);
			localFFT.process(buffer, read);

			// Every band is measured against the same spectrum, and a band fires only when its
			// update reports a rise past the margin.
			Iterator iterator = ranges.iterator();

			while (iterator.hasNext()) {
				FrequencyRange range = (FrequencyRange) iterator.next();
				double averageMagnitude = averageMagnitude(range.getRange()[0],
						range.getRange()[1]);
				boolean updated = range.update(averageMagnitude);

				if (updated) {
					FrequencyRange rangeFreq = range;
					Listener listener1 = listener;
					// onBufferRead tolerates a null listener, but this check fails as soon as any
					// band triggers.
					Intrinsics.checkNotNull(listener1);
					Intrinsics.checkNotNullExpressionValue(rangeFreq, "rangeFreq");
					listener1.onRangeDetected(this, rangeFreq);
				}
			}
			Listener listener2 = listener;
			if (listener2 != null) {
				listener2.onBufferRead(this);
			}
		}
	}

	private static final void runRecordingLoop(AudioRecorder audioRecorder) {
		Intrinsics.checkNotNullParameter(audioRecorder, "audioRecorder");
		
		// processAudio has its own loop on the same flag, so this outer loop re-enters it only if
		// it returns while recording is still true.
		while (audioRecorder.recording) {
			audioRecorder.processAudio();
		}
	}

	public final double averageMagnitude(double fromFreq, double toFreq) {
		SpectrumAnalyzer localFft = this.fft;
		Intrinsics.checkNotNull(localFft);
		int length = localFft.getMagnitudes().length;
		double result = 0.0;
		int count = 0;

		// Bin 0, the DC term, is skipped.
		int i = 1;
		for (int max = length; i < max; ++i) {
			// The bin frequency is computed in int arithmetic, so it truncates: bin 13 gives
			// 13*8000/256 = 406 rather than 406.25. This puts bins 1–12 in the low band, 13–25 in
			// the mid band and 26–38 in the high band, as far as the magnitude array reaches.
			double frequency = i * SAMPLE_RATE / fftSize;
			boolean isInRange = fromFreq <= frequency && frequency <= toFreq;
			if (isInRange) {
				SpectrumAnalyzer fftLocal = fft;
				Intrinsics.checkNotNull(fftLocal);
				result += (double) fftLocal.getMagnitudes()[i];
				count++;
			}
		}
		// When no bin falls in the range, count is 0 and the result is NaN.
		double divider = count;
		result /= divider;

		return result;
	}

	public final ArrayList<FrequencyRange> getRanges() {
		return this.ranges;
	}

	public final boolean hasMicrophone() {
		PackageManager pm = this.context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	public final void start() throws Exception {
		if (unsupported) {
			return;
		}

		if (hasMicrophone() == false) {
			throw new Exception("No Microphone available!");
		}

		// While a recorder exists, a second start() does nothing.
		if (recorder == null) {
			recorder = new AudioRecord(AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
					minBufferSize);
			fft = new SpectrumAnalyzer(fftSize, fftSize, SAMPLE_RATE, "");
			AudioRecord audioRecord = recorder;
			Intrinsics.checkNotNull(audioRecord);
			audioRecord.startRecording();
			this.recording = true;
			Runnable runnable = () -> runRecordingLoop(this);
			thread = new Thread(runnable, "AudioRecorder Thread");
			Thread thread = this.thread;
			Intrinsics.checkNotNull(thread);
			thread.start();
		}
	}

	/**
	 * Clears recording so the thread's loops end and waits for the thread, then stops the record
	 * only if it reports a nonzero state and releases it. A later start() builds a new record and
	 * analyzer.
	 */
	public final void stop() {
		AudioRecord audioRecord = recorder;

		if (audioRecord != null) {
			recording = false;

			Thread worker = thread;
			// The join is skipped when stop() runs on the worker itself, for example from a
			// listener callback, because a thread cannot wait for its own end.
			if (worker != null && worker != Thread.currentThread()) {
				try {
					worker.join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag, and the record is still released below.
					Thread.currentThread().interrupt();
				}
			}

			AudioRecord local = recorder;

			if (local != null) {
				if (local.getState() != AudioRecord.STATE_UNINITIALIZED) {
					local.stop();
				}
				local.release();
			}
			recorder = null;
			thread = null;
		}
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}

	public static interface Listener {
		void onRangeDetected(AudioRecorder recorder, FrequencyRange range);

		void onBufferRead(AudioRecorder recorder);
	}
}
