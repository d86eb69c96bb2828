/*
 * convertAudioFiles measures the source, writes the header that header() builds from that length,
 * then copies the samples in 8 KB chunks. put, putInt and putShort fill the header fields at fixed
 * offsets, low byte first.
 */
package com.valnenix.ebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a recording of raw PCM (8000 Hz, mono, 16-bit little-endian) into a WAV file: a 44-byte
 * RIFF header followed by the samples.
 */
public class Pcm2Wav {
	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	public void convertAudioFiles(String src, String target) throws IOException {
		File pcm = new File(src);
		// The length is read before copying, so the header sizes match the file as it is at this
		// moment.
		long dataLen = pcm.length();
		InputStream in = new FileInputStream(pcm);
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(header(dataLen));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static byte[] header(long dataLen) {
		// 8000 × 1 × 16 / 8 = 16000 bytes per second.
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] h = new byte[44];
		put(h, 0, "RIFF");
		// The RIFF size counts everything after this field: 36 more header bytes plus the data.
		// For example, 32000 data bytes give 32036.
		putInt(h, 4, 36 + dataLen);
		put(h, 8, "WAVE");
		put(h, 12, "fmt ");
		putInt(h, 16, 16); // fmt 块大小
		putShort(h, 20, 1); // PCM
		putShort(h, 22, CHANNELS);
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8); // block align
		putShort(h, 34, BITS);
		put(h, 36, "data");
		putInt(h, 40, dataLen);
		return h;
	}

	private static void put(byte[] h, int off, String s) {
		for (int i = 0; i < 4; i++) {
			// Each char is cast to one byte, so only the first four chars are stored, and only
			// their low bytes.
			h[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] h, int off, long v) {
		for (int i = 0; i < 4; i++) {
			// Low byte first; e.g. 16000 (0x3E80) is stored as 80 3E 00 00. Any bits above 32 are
			// dropped.
			h[off + i] = (byte) (v >> (8 * i));
		}
	}

	private static void putShort(byte[] h, int off, int v) {
		h[off] = (byte) v;
		h[off + 1] = (byte) (v >> 8);
	}
}
