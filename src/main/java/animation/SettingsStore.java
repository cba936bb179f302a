/*
 * Keeps the app settings as one JSON object, cached in memory and persisted to a file plus a
 * ".bak" copy. getSettings loads it on first use, or creates and writes an empty object when the
 * file is empty or absent, and later calls return the cache. getGeneralString and putString work
 * on the nested "General" object, and every put rewrites both files. When ViewUtils.isDebug() is
 * false, the text is stored as "hidden" followed by its UTF-8 bytes in Base64, which decodeValue
 * reverses.
 */
package animation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.json.JSONObject;

public final class SettingsStore {

	public JSONObject settingsCache;
	public boolean migrated;
	public String fileName;
	public boolean loading;

	public SettingsStore() {

		this.settingsCache = null;
		this.migrated = false;
		this.fileName = "app_settings.ini";
	}

	public final synchronized JSONObject getSettings() {

		try {

			if (settingsCache != null) {

				return settingsCache;
			}

			// A failure logged while the file is read reads the "Log" setting through here again:
			// that nested call gets null instead of reading the file again without end.
			if (loading) {

				return null;
			}

			loading = true;

			String path = ViewUtils.resolvePath(fileName);
			File file = new File(path);

			// File.length() is 0 for a missing file too, so both cases start from an empty object.
			if (file.length() > 0) {

				settingsCache = readFile(fileName);
			}
			else {

				settingsCache = new JSONObject();
				writeFile(fileName, settingsCache);
			}
		}
		catch (Exception e) {

			ViewUtils.logMessage(e.toString());
		}

		// If the read failed and returned null, the cache stays null and the next call tries the
		// file again.
		loading = false;
		return settingsCache;
	}

	public final JSONObject readFile(String name) {

		String content = "";

		try {

			if (!migrated) {

				ViewUtils.fileExists(name);

				migrated = true;
			}

			content = ViewUtils.readFile(name);
			String result = decodeValue(content);

			// Fall back to the backup copy when the main file gives nothing
			if (result.length() == 0) {

				try {

					content = ViewUtils.readFile(fileName + ".bak");
				}
				catch (Exception e) {

					e.printStackTrace();
				}

				// If the backup read threw, content still holds the main file's text, which
				// decodes to the same empty result and so falls through to "{}".
				result = decodeValue(content);
			}

			if (result.length() == 0) {

				result = "{}";
			}

			return new JSONObject(result);
		}
		catch (Exception e) {

			// A parse or Base64 failure ends here and yields null rather than a partial object.
			ViewUtils.logMessage(e.toString() + ", " + name + ", " + content);
			return null;
		}
	}

	public final void writeFile(String name, JSONObject settings) {

		try {

			if (!migrated) {

				ViewUtils.fileExists(name);

				migrated = true;
			}

			String content = settings.toString(2);
			if (!ViewUtils.isDebug()) {

				// If encoding fails, the empty array stores just the prefix.
				byte[] bytes = new byte[0];

				try {

					bytes = content.getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException encodingError) {

					encodingError.printStackTrace();
				}

				content = "hidden" + Base64.getEncoder().encodeToString(bytes);
			}

			ViewUtils.writeFile(name, content);

			try {

				// The backup is written after the main file, and its own failure is only printed,
				// not logged.
				ViewUtils.writeFile(fileName + ".bak", content);
			}
			catch (Exception backupError) {

				backupError.printStackTrace();
			}
		}
		catch (Exception error) {

			ViewUtils.logMessage(error.toString() + ", " + name);
		}
	}

	public final synchronized String getGeneralString(String key) {

		try {

			JSONObject general = getSettings().getJSONObject("General");
			return general.getString(key);
		}
		catch (Exception e) {

			// A missing "General" section, a missing key or a null settings object all give an
			// empty string.
			return "";
		}
	}

	public final void putString(String key, String value) {

		synchronized (this) {

			try {

				// If getSettings returns null, the exception is caught below and the value is not
				// stored.
				if (!getSettings().has("General")) {
					getSettings().put("General", new JSONObject());
				}

				getSettings().getJSONObject("General").put(key, value);

				// Java monitors are reentrant, so locking this again inside the outer block does
				// not deadlock.
				synchronized (this) {

					writeFile(fileName, getSettings());
				}
			}
			catch (Exception e) {

				ViewUtils.logMessage(e.toString());
			}
		}
	}

	public static String decodeValue(String text) {

		// Texts shorter than 6 characters and texts longer than 10 without the prefix are returned
		// unchanged as plain JSON. Everything else has its first 6 characters dropped and is
		// Base64-decoded; invalid Base64 throws back to the caller.
		if (text.length() < 6) {

			return text;
		}

		if (text.length() > 10 && !text.startsWith("hidden")) {

			return text;
		}

		String payload = text.substring(6);
		byte[] bytes = Base64.getDecoder().decode(payload);

		try {

			return new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return "";
	}
}
