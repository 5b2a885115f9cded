package com.prisaro.bodytemperature;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** NV21 preview frames of a fingertip whose brightness pulses, fed at a real pace. */
final class Frames {

	static final double FPS = 50;

	private static final Map<Integer, byte[]> cache = new HashMap<>();

	/** A frame of one luma; chroma 160 makes it fingertip red, 128 makes it grey (no finger). */
	static byte[] frame(Camera camera, int luma, boolean finger) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Key example: luma 100, finger, width 640 gives 200 + 1 + 640000 = 640201.
		return cache.computeIfAbsent(luma * 2 + (finger ? 1 : 0) + size.width * 1000, key -> {
			// NV21 layout: a w*h luma plane, then w*h/2 bytes of interleaved chroma.
			byte[] data = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(data, 0, size.width * size.height, (byte) luma);
			Arrays.fill(data, size.width * size.height, data.length, (byte) (finger ? 160 : 128));
			return data;
		});
	}

	/** Luma of frame k of a pulse at bpm beats per minute. */
	static int luma(double bpm, int k) {
		// Luma swings from 88 to 112. At 72 bpm (1.2 Hz) one beat spans about 41.7 frames.
		return (int) Math.round(100 + 12 * Math.sin(2 * Math.PI * bpm / 60 * k / FPS));
	}

	/** Feeds frames while the screen keeps its camera; returns how many were fed. */
	static int feed(Supplier<Camera> camera, double bpm, int max) throws InterruptedException {
		long start = System.nanoTime();
		int k = 0;
		for (Camera c; k < max && (c = camera.get()) != null; k++) {
			pace(start, k);
			shadowOf(c).invokePreviewCallback(frame(c, luma(bpm, k), true));
			// Every 25 frames, half a second at 50 FPS, work the screen posted to the main looper
			// gets to run.
			if (k % 25 == 0)
				shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return k;
	}

	/** Waits until sample k is due, FPS samples a second from start (a System.nanoTime). */
	static void pace(long start, int k) throws InterruptedException {
		long wait = start + (long) (k * 1e9 / FPS) - System.nanoTime();
		if (wait > 0)
			Thread.sleep(wait / 1000000, (int) (wait % 1000000));
	}

	/** One FFT bin in beats per minute. */
	static double bin() {
		// 60 * 50 / 512 ≈ 5.86 bpm per bin.
		return 60 * FPS / 512;
	}
}
