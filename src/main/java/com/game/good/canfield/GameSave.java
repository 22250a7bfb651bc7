/*
 * Saves and restores the running game in a private app file named "save", as one serialized
 * GameSaveData object. saveData deletes any old file, fills the object from main.vPanel.state,
 * main.engine and main.vPanel, and writes it out; loadData reads it back and applies it in the
 * same order. Both return false on I/O or class errors and close the stream in finally.
 */
package com.game.good.canfield;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class GameSave {
	static final String FILENAME = "save";
	Main main;

	public GameSave(Main m) {
		main = m;
	}

	public boolean saveData() {
		ObjectOutputStream oos = null;
		try {
			if (existData()) {
				deleteData();
			}
			GameSaveData data = new GameSaveData();
			data.state = main.vPanel.state;
			data.engine.saveData(main.engine);
			data.panel.saveData(main.vPanel);
			oos = new ObjectOutputStream(main.context.openFileOutput( //
					FILENAME, Context.MODE_PRIVATE));
			oos.writeObject(data);
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) { }
			}
		}
		return true;
	}

	public boolean loadData() {
		ObjectInputStream ois = null;
		try {
			if (!existData()) {
				return false;
			}
			ois = new ObjectInputStream(main.context.openFileInput(FILENAME));
			GameSaveData data = (GameSaveData) ois.readObject();
			// The panel state is applied first, so it stays set even if a later step fails.
			main.vPanel.state = data.state;
			data.engine.loadData(main.engine);
			data.panel.loadData(main.vPanel);
		} catch (StreamCorruptedException e) {
			return false;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) { }
			}
		}
		return true;
	}

	public boolean existData() {
		return existFile(FILENAME);
	}

	public boolean deleteData() {
		return deleteFile(FILENAME);
	}

	boolean existFile(String filename) {
		// openFileOutput writes under getFilesDir, so the existence check looks at the same path.
		String s = main.context.getFilesDir().getPath() + "/" + filename;
		File file = new File(s);
		return file.exists();
	}

	boolean deleteFile(String filename) {
		return main.context.deleteFile(filename);
	}
}
