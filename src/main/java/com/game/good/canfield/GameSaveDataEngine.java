/*
 * Copies every GameEngine field except main into a serializable holder and back. Both directions
 * assign references, so the holder keeps the engine's own layout and list objects rather than
 * copies, and serializing it writes them as they are at that moment. main is left out, so the Main
 * object is never serialized.
 */
package com.game.good.canfield;

import java.io.Serializable;
import java.util.ArrayList;

class GameSaveDataEngine implements Serializable {
	private static final long serialVersionUID = 1L;
	CardLayout layout;
	CardLayout initLayout;
	ArrayList<MoveInfo> genMoveList;
	ArrayList<Object> moveList;
	boolean playing;
	boolean generate;
	int state;
	int deal;
	int undo;
	long totalMoves;
	int moves;
	boolean autoEndMove;
	boolean solveMode;
	int solveIndex;

	public GameSaveDataEngine() {

	}

	public void saveData(GameEngine engine) {
		layout = engine.layout;
		playing = engine.playing;
		generate = engine.generate;
		state = engine.state;
		initLayout = engine.initLayout;
		moveList = engine.moveList;
		undo = engine.undo;
		deal = engine.deal;
		moves = engine.moves;
		totalMoves = engine.totalMoves;
		autoEndMove = engine.autoEndMove;
		solveMode = engine.solveMode;
		solveIndex = engine.solveIndex;
		genMoveList = engine.genMoveList;
	}

	/**
	 * After this, the engine uses the deserialized objects directly.
	 */
	public void loadData(GameEngine engine) {
		engine.layout = layout;
		engine.playing = playing;
		engine.generate = generate;
		engine.state = state;
		engine.initLayout = initLayout;
		engine.moveList = moveList;
		engine.undo = undo;
		engine.deal = deal;
		engine.moves = moves;
		engine.totalMoves = totalMoves;
		engine.autoEndMove = autoEndMove;
		engine.solveMode = solveMode;
		engine.solveIndex = solveIndex;
		engine.genMoveList = genMoveList;
	}
}
