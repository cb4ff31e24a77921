/*
 * Plain holder for one level, filled through its setters and read back through its getters. It
 * keeps the ball array it is given by reference and checks no sizes or counts.
 */
package com.telnelix.entity;

/**
 * One level read from test/levels.txt: the board size, how many pieces start on their squares,
 * and the balls that bounce in the picture.
 */
public class Level {
	private int rows;
	private int cols;
	private int hints;
	private Ball[] ball;

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	public int getHints() {
		return hints;
	}

	public void setHints(int hints) {
		this.hints = hints;
	}

	public Ball[] getBall() {
		return ball;
	}

	public void setBall(Ball[] ball) {
		this.ball = ball;
	}
}
