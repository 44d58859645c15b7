package com.fenlelia.desarrollo.arduinomultimeterfree;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * ShadowAudioTrack that also keeps the 16-bit samples written with write(short[]), which
 * ShadowAudioTrack itself passes over: the speaker, as the tests hear it.
 */
@Implements(AudioTrack.class)
public class WrittenAudio extends ShadowAudioTrack {
    public static final List<short[]> BLOCKS = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        if (BLOCKS.size() < 1000) {
            BLOCKS.add(Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
        }
        return sizeInShorts;
    }
}
