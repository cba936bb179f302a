/*
 * Loads sound resources into one SoundPool under string names, each with a default volume, and
 * plays them while keeping the ids of started streams in a queue. play adds each new stream id,
 * then stops and drops the oldest beyond 100, the same limit the pool is built with. While enabled
 * is false, play starts nothing and returns -1.
 */
package animation;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.torletor.bubbleshooterpro.R;

import java.util.HashMap;

public final class SoundManager {
	public Context context;
	public SoundPool soundPool;
	public HashMap<String, Integer> soundIds;
	public HashMap<Integer, Float> volumes;
	public LinkedQueue<Integer> streams;
	public int silenceId;
	public boolean enabled;

	public SoundManager(final Context context) {
		super();
		this.soundIds = new HashMap<String, Integer>();
		this.volumes = new HashMap<Integer, Float>();
		this.streams = new LinkedQueue<Integer>();
		this.enabled = true;
		this.context = context;
		final AudioAttributes build = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();
		this.soundPool = new SoundPool.Builder().setMaxStreams(100).setAudioAttributes(build).build();

		this.silenceId = this.soundPool.load(context, R.raw.silence, 1);
	}

	/**
	 * Volumes are keyed by the pool's sound id and names by the given string; loading a name again
	 * points it at a new id while the old id's volume stays.
	 */
	public final int loadSound(final String name, final float volume, final int resId) {
		final int load = this.soundPool.load(this.context, resId, 1);
		this.volumes.put(load, volume);
		this.soundIds.put(name, load);
		return load;
	}

	public final void loadDefault(final int resId, final String name) {
		this.loadSound(name, 1.0f, resId);
	}

	/**
	 * Stops and removes streams from the head, the oldest, until at most maxStreams remain.
	 */
	public final void trimStreams(final int maxStreams) {
		while (this.streams.size > maxStreams) {
			this.soundPool.stop((Integer) this.streams.head.value);
			this.streams.unlink(this.streams.head);
		}
	}

	public final int play(final int soundId, float volume) {
		int streamId = -1;
		if (this.enabled && soundId != -1) {
			streamId = this.soundPool.play(soundId, volume, volume, 1, 0, 1.0f);

			this.streams.add(streamId);
			this.trimStreams(100);
		}
		return streamId;
	}

	public final void playDefault(final int soundId) {
		if (soundId == -1) {
			return;
		}
		// soundId must have been loaded through loadSound or loadDefault; otherwise there is no
		// volume here to unbox.
		final float volume = this.volumes.get(soundId).floatValue();

		this.play(soundId, volume);
	}
}
