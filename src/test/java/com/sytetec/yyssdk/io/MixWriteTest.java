/*
 * Tests MixWrite, which writes voice blocks to Env's mix-audio file. With music on, each voice
 * block waits for music; the music sample is scaled by the block's volume, added, and clipped to
 * the 16-bit range, and once the music ends the voice is written unmixed. Without music, voice is
 * written unchanged. Voice, music and mixer run on their own threads, so the test polls for state
 * and file length.
 */
package com.sytetec.yyssdk.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytetec.yyssdk.SdkState;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.manager.RecordManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MixWriteTest {
	@Rule
	public SdkState sdk = new SdkState();

	static byte[] pcm(int... samples) {
		// Little-endian 16-bit samples, 2 bytes each, the layout the mix file is compared in.
		ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int s : samples) {
			b.putShort((short) s);
		}
		return b.array();
	}

	static byte[] mixed(int bytes) throws Exception {
		File f = new File(Env.get().getMixAudio());
		// Polls up to 100 times, 50 ms apart, about 5 s. The file is read even on time-out, so a
		// failing assert shows what was written.
		for (int i = 0; i < 100 && f.length() < bytes; i++) {
			Thread.sleep(50);
		}
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void theVoiceGetsTheMusicAtItsVolumeClippedAndSilenceAfterTheMusic() throws Exception {
		MixWrite mix = new MixWrite(true, 0);
		final boolean[] prepared = { false };
		mix.setOnPreparedListener(new RecordManager.OnPreparedListener() {
			@Override
			public void onPrepared(RecordManager recordManager) {
				prepared[0] = true;
			}
		});
		mix.start();
		RecordThread voice = new RecordThread();
		voice.setMixWrite(mix);
		voice.start();
		DecodeThread music = new DecodeThread();
		music.setMixWrite(mix);
		music.start();

		mix.setPrepared(true);
		byte[] block = pcm(1000, 1000, 30000, -30000);
		voice.putDecord(block, 0.5f);
		block[0] = 99; // the recorder reuses its buffer
		// Up to about 1 s for the mixer to take the voice block and begin waiting for music.
		for (int i = 0; i < 50 && !mix.isWait(); i++) {
			Thread.sleep(20);
		}
		assertTrue("the block waits for its music", mix.isWait());

		music.putDecord(pcm(200, -400, 10000, -10000, 8, 10));
		music.setInterrupted(true);
		voice.putDecord(pcm(1, 2, 3, 4), 1f);
		voice.setInterrupted(true);
		// Traced: 1000 + 0.5·200 = 1100, 1000 - 200 = 800, 30000 + 5000 is clipped to 32767, and
		// -35000 to -32768. The next block at 1.0 takes the music left over, 8 and 10, giving 9
		// and 12. Then 3 and 4 pass alone. The first sample being 1100, not built from 99, shows
		// the block was kept as put.
		assertArrayEquals(pcm(1100, 800, 32767, -32768, 9, 12, 3, 4), mixed(16));
		// Idling the main looper delivers the prepared callback before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prepared[0]);
		mix.interrupt();
		mix.join();

		new File(Env.get().getMixAudio()).delete();
		MixWrite alone = new MixWrite(false, 0);
		alone.start();
		// Without music, the 0.3 volume has nothing to scale, and 5 and -5 are written as they
		// are.
		alone.putRecord(pcm(5, -5), 0.3f);
		assertArrayEquals(pcm(5, -5), mixed(4));
		alone.interrupt();
		alone.join();
		// After join, the file holds only those 4 bytes, since it was deleted before this MixWrite
		// started.
		assertEquals(4, new File(Env.get().getMixAudio()).length());
	}
}
