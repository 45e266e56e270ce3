/*
 * Offers one static entry point, amr2mp3, which takes a source file path.
 */
package com.midalor.util;

/**
 * @des VoiceUtil
 */
public class VoiceUtil {
	public static void amr2mp3(String sourecePath) {
	}

}
