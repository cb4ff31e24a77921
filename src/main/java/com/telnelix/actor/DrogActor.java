/*
 * Draggable image piece that snaps into grid squares. A drag moves the actor by the pointer's
 * travel since the press and, on its first move, frees any cell it held in MainGame.hasActor and
 * unlinks the SquareActor holding it. On release it finds the square under the touch point; an
 * empty square gets the piece animated onto it, marked occupied and linked both ways, and when the
 * square's row and column equal the piece's own, the listener's canCheck runs. A listener must be
 * set before such a drop, since getListener is used directly.
 */
package com.telnelix.actor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.telnelix.entity.CompleteListener;
import com.telnelix.main.MainGame;
import com.telnelix.manager.SoundManager;
import com.telnelix.utils.TianTool;

import java.util.ArrayList;

public class DrogActor extends Image {
	private int columns;
	private int rows;
	/**
	 * Touch point in actor coordinates at press time; drag offsets are measured from it.
	 */
	private Vector2 prePos;
	private Vector3 currPos;
	/**
	 * Row in x and column in y of the square the actor currently sits on.
	 */
	public Vector2 currRowColimns;
	private CompleteListener listener;

	public DrogActor(final int row, final int columns, TextureRegion mRegion) {
		super(mRegion);
		this.columns = columns;
		this.rows = row;
		prePos = new Vector2();
		currPos = new Vector3();
		// (-1, -1) means the actor is not on any square. The drag handler checks x against -1
		// before clearing a cell.
		currRowColimns = new Vector2(-1, -1);
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean result = false;
				// Only the first pointer is taken, and only while MainGame.canTouch allows it;
				// returning false means scene2d sends no drag or up events for this touch to the
				// listener.
				if (pointer == 0&&MainGame.canTouch) {
					prePos.set(x, y);
					result = true;
				}
				return result;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				if (pointer == 0) {
					// x and y are local to the actor, so adding their difference from prePos moves
					// it by the pointer's travel; e.g. an actor at (100,100) pressed at (10,10)
					// and dragged to local (15,12) moves to (105,102).
					float currx = DrogActor.this.getX() + x - prePos.x;
					float curry = DrogActor.this.getY() + y - prePos.y;
					DrogActor.this.setPosition(currx, curry);
					// Keeps the dragged piece drawn above its siblings.
					toFront();
					// Picking the actor up frees the cell it last occupied in MainGame.hasActor and
					// its square, and leaves it on no square.
					if (-1 != currRowColimns.x) {
						MainGame.hasActor[(int) currRowColimns.x][(int) currRowColimns.y] = false;
						for (SquareActor mSquare : MainGame.inStance.mSquares) {
							if (mSquare.getmDrogActor() == DrogActor.this)
								mSquare.setmDrogActor(null);
						}
						currRowColimns.set(-1, -1);
					}
					super.touchDragged(event, x, y, pointer);
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (pointer == 0) {
					// 关键点部分
					ArrayList<SquareActor> mList = MainGame.inStance.mSquares;
					if (mList != null) {
						currPos.set(x, y, 0);
						DrogActor.this.getParent().getStage().getCamera()
								.unproject(currPos);
						// Turns the release point from actor-local into stage coordinates so it
						// can be compared with square bounds.
						Vector2 mVector2 = new Vector2(x, y);
						DrogActor.this.localToStageCoordinates(mVector2);
						for (int i = 0; i < mList.size(); i++) {
							SquareActor mActor = mList.get(i);
							// The first square whose bounds contain the point wins; edges count as
							// inside, so a point on a shared edge goes to the square earlier in
							// the list.
							if ((mVector2.x >= mActor.getX()
									&& mVector2.x <= mActor.getRight()
									&& mVector2.y >= mActor.getY() && mVector2.y <= mActor
									.getTop())) {
								// An occupied target ends the search and the piece stays where it
								// was dropped, on no square.
								if (MainGame.hasActor[mActor.getmRows()][mActor
										.getmColumns()]) {
									TianTool.Log(getClass(), "touchUp() : 当前位置已经有DrogActor");
									break;
								}
								// Slides onto the square's corner in 0.1 seconds and plays the
								// drop sound only once it arrives.
								Action mMoveTo = Actions.moveTo(mActor.getX(),
										mActor.getY(), 0.1f);
								Action temp = Actions.sequence(mMoveTo,
										Actions.run(new Runnable() {

											@Override
											public void run() {
												SoundManager.Drog();
											}
										}));
								addAction(temp);
								mActor.setmDrogActor(DrogActor.this);
								MainGame.hasActor[mActor.getmRows()][mActor
										.getmColumns()] = true;
								currRowColimns.set(mActor.getmRows(),
										mActor.getmColumns());
								// canCheck fires only when this piece sits on the square with its
								// own row and column.
								if(mActor.isCorrect())
									getListener().canCheck();
								TianTool.Log(getClass(), mActor.getmRows() + "-"
										+ mActor.getmColumns());
								break;
							}
						}
						super.touchUp(event, x, y, pointer, button);
					} else {
						TianTool.Log(getClass(), "mList = null");
					}
				}
				
			}

			
		});
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public CompleteListener getListener() {
		return listener;
	}

	public void setListener(CompleteListener listener) {
		this.listener = listener;
	}
	

}
