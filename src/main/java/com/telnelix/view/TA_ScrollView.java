/*
 * Horizontal scrolling container. It lays its children out in a row with padding, clips drawing to
 * its bounds, and shifts the children directly on drag. The stage does not route input here, so
 * the caller must forward touchDown, touchDragged and touchUp in parent coordinates. On release it
 * animates back inside the limits or, with auto-min on, snaps to the nearest child start. A tap
 * that moved under 3 units is reported to the listener as the child under it.
 */
package com.telnelix.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * 类似ScrollView 的列表！注意只能横向进行
 * 
 * */
public class TA_ScrollView extends Group {
	/**
	 * The x field is the scroll offset. It starts at padLeft and grows as the content moves left,
	 * because setChildXY subtracts each drag delta.
	 */
	public Vector3 nowScrollXY = new Vector3();

	// 上一次的坐标位置
	private Vector3 lastMoveXY = new Vector3();
	// 点击的坐标位置
	private Vector3 downXY = new Vector3();

	/**
	 * Offset limits: the minimum is padLeft, and the maximum is the offset at which the last
	 * child's right edge plus padRight meets the view's right edge.
	 */
	private Vector3 minMoveXY = new Vector3();
	private Vector3 maxMoveXY = new Vector3();

	/**
	 * -1 means no pointer is being tracked.
	 */
	private int pointer = -1;

	private TA_IScrollView listener;

	/**
	 * False while a corrective animation runs, so no new touch is captured; the delayed run action
	 * in moveXY sets it back to true.
	 */
	private boolean isTouch = true;
	private boolean isAutoMin;
	/**
	 * Snap positions, holding each child's x at layout time; minNum is the index of the current
	 * one.
	 */
	private float[] minX;
	public int minNum;
	/**
	 * Seconds left in the running animation, counted down in act. While it is positive, moveXY,
	 * next and last do nothing.
	 */
	private float moveTimeLen;
	private float padCol;
	private float padLeft;
	private float padRight;

	/**
	 * @param height
	 *            This Actor height!
	 * @param width
	 *            This Actor width!
	 * */
	public TA_ScrollView(float width, float height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	protected void childrenChanged() {
		super.childrenChanged();
		// Relayout resets the scroll to its start, and the first child sits at padLeft.
		minMoveXY.x = padLeft;
		nowScrollXY.x = padLeft;
		SnapshotArray<Actor> actors = getChildren();
		if (isAutoMin) {
			minX = new float[actors.size];
		}
		// Children are chained left to right. With padLeft 10, padCol 5 and widths of 100, the x
		// values are 10, 115 and 220.
		for (int i = 0; i < actors.size; i++) {
			if (i != 0) {
				float nextXStart = actors.get(i - 1).getX();
				actors.get(i).setX(
						actors.get(i - 1).getWidth() + nextXStart + padCol);
				actors.get(i).setY(nowScrollXY.y);
			} else {
				actors.get(i).setPosition(nowScrollXY.x, nowScrollXY.y);
			}
			if (i + 1 == actors.size) {
				// Continuing the example with padRight 10 and width 200, the maximum offset is 10
				// + 220 + 100 + 10 - 200 = 140.
				maxMoveXY.x = minMoveXY.x + actors.get(i).getX()
						+ actors.get(i).getWidth() + padRight - getWidth();
			}
			if (isAutoMin) {
				minX[i] = actors.get(i).getX();
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Clipping hides children that have been scrolled outside the view; clipEnd must follow
		// the drawing.
		clipBegin(getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
		clipEnd();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returning null keeps the stage from delivering events to this group or its children.
		return null;
	}

	public Actor hit(float x, float y) {
		// The point is in parent coordinates; it is rejected outside the bounds, then made local
		// before the children are searched.
		if (x < getX() || x > (getX() + getWidth()) || y < getY()
				|| y > (getY() + getHeight())) {
			return null;
		}
		return hit(x - getX(), y - getY(), getChildren());
	}

	public boolean touchDown(float x, float y, int pointer) {
		// Only the first pointer is captured, and only when no animation is running; false leaves
		// the event unconsumed.
		if (this.pointer == -1 && isTouch) {// 每次点击都处理，只处理每次唯一的一个！
			this.pointer = pointer;
			lastMoveXY.x = x;
			lastMoveXY.y = y;
			downXY.x = x;
			downXY.y = y;
		}
		return false;
	}

	public boolean touchUp(float x, float y, int pointer) {
		if (this.pointer == pointer) {// 只处理上次的！
			this.pointer = -1;
			// Children move by the offset's distance from the limit. With an offset of 0 and a
			// minimum of 10, dx is -10, the children slide 10 left, and the offset becomes 10.
			if (nowScrollXY.x < minMoveXY.x) {
				moveXY(nowScrollXY.x - minMoveXY.x, 0);
				nowScrollXY.x = minMoveXY.x;
				isTouch = false;
			} else if (nowScrollXY.x > maxMoveXY.x) {
				moveXY(nowScrollXY.x - maxMoveXY.x, 0);
				nowScrollXY.x = maxMoveXY.x;
				isTouch = false;
			} else if (isAutoMin && minX.length > 0) {
				// Nearest snap: with minX of 10, 115 and 220 and an offset of 100, the distances
				// are 90, 15 and 120, so minNum becomes 1 and the children move by -15.
				float minl = 99999;
				for (int i = 0; i < minX.length; i++) {
					if (Math.abs(minX[i] - nowScrollXY.x) < minl) {
						minl = Math.abs(minX[i] - nowScrollXY.x);
						minNum = i;
					}
				}
				moveXY(nowScrollXY.x - minX[minNum], 0);
				nowScrollXY.x = minX[minNum];
				isTouch = false;
			}

			// The tap test uses the sum of the x and y travel since touchDown.
			if (3 > (Math.abs(downXY.x - x) + Math.abs(downXY.y - y))
					&& listener != null) {
				Actor actor = hit(x, y);
				if (actor != null) {
					listener.onHitForScroll(actor);
				}
			}
		}
		return false;
	}

	public boolean touchDragged(float x, float y, int pointer) {
		if (this.pointer == pointer) { // 只处理上次的！
			if (nowScrollXY.x < minMoveXY.x) {
				// Past a limit, the drag is scaled by 10 divided by the overshoot, and never sped up.
				// For example, an overshoot of 20 gives half speed.
				setChildXY((x - lastMoveXY.x) * Math.min(1, 10 / Math.abs(nowScrollXY.x
						- minMoveXY.x)), y - lastMoveXY.y);
			} else if (nowScrollXY.x > maxMoveXY.x) {
				// The same damping applies past the right limit.
				setChildXY((x - lastMoveXY.x) * Math.min(1, 10 / Math.abs(nowScrollXY.x
						- maxMoveXY.x)), y - lastMoveXY.y);
			} else {
				setChildXY(x - lastMoveXY.x, y - lastMoveXY.y);
			}

			// Storing the last point makes each drag step apply only its increment.
			lastMoveXY.x = x;
			lastMoveXY.y = y;
		}
		return false;
	}

	/**
	 * 如果开启minmax，能够下一项
	 * 
	 * @return 已经是最后一项时返回true，否则false
	 * */
	public boolean next() {
		// Needs auto-min enabled, because minX is read. During an animation it returns false even
		// at the last item.
		if (moveTimeLen > 0) {
			return false;
		}
		if (minNum + 1 < minX.length) {
			isTouch = false;
			moveXY(nowScrollXY.x - minX[++minNum], 0);
			nowScrollXY.x = minX[minNum];
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 如果开启minmax，能够上一项
	 * 
	 * @return 已经是第一项时返回true，否则false
	 * */
	public boolean last() {
		if (moveTimeLen > 0) {
			return false;
		}
		if (minNum - 1 >= 0) {
			isTouch = false;
			moveXY(nowScrollXY.x - minX[--minNum], 0);
			nowScrollXY.x = minX[minNum];
			return false;
		} else {
			return true;
		}
	}

	private void setChildXY(float dx, float dy) {
		// Only x moves, and dy is unused. Dragging right (dx > 0) lowers the offset.
		nowScrollXY.x -= dx;
		SnapshotArray<Actor> actors = getChildren();
		for (Actor actor : actors) {
			actor.setX(actor.getX() + dx);
		}
	}

	/**
	 * The duration is |dx + dy| / 1800 seconds, so the children move at 1800 units per second; dx
	 * = -90 takes 0.05 s.
	 */
	private void moveXY(float dx, float dy) {
		if (moveTimeLen > 0) {
			return;
		}
		SnapshotArray<Actor> actors = getChildren();
		for (Actor actor : actors) {
			actor.addAction(Actions.moveTo(actor.getX() + dx, actor.getY(),
					Math.abs(dx + dy) / 1800));
		}
		moveTimeLen =  Math.abs(dx + dy) / 1800;
		// After the same delay, touches are accepted again.
		addAction(Actions.sequence(
				Actions.delay(Math.abs(dx + dy) / 1800),
				Actions.run(new Runnable() {
					public void run() {
						isTouch = true;
					}
				})));
	}

	private Actor hit(float x, float y, SnapshotArray<Actor> actors) {
		Actor actor;
		// Children are searched from the last one, drawn on top, backwards. Edges are excluded,
		// and the search recurses into groups; a group with no child under the point yields null.
		for (int i = actors.size - 1; i >= 0; i--) {
			actor = actors.get(i);
			if (actor.isVisible()) {
				if ((x > actor.getX()) && (x < actor.getX() + actor.getWidth())
						&& (y > actor.getY())
						&& (y < actor.getY() + actor.getHeight())) {
					if (actor instanceof Group) {
						actor = hit(x - actor.getX(), y - actor.getY(),
								((Group) actor).getChildren());
					}
					return actor;
				}
			}
		}
		return null;
	}

	public void setListener(TA_IScrollView listener) {
		this.listener = listener;
	}

	/**
	 * The padding setters relayout at once, which also resets the scroll.
	 */
	public void setPadCol(float padCol) {
		this.padCol = padCol;
		childrenChanged();
	}

	public void setPadLeft(float padLeft) {
		this.padLeft = padLeft;
		childrenChanged();
	}

	public void setPadRight(float padRight) {
		this.padRight = padRight;
		childrenChanged();
	}

	public void setAutoMin(boolean isAutoMin) {
		this.isAutoMin = isAutoMin;
		if (isAutoMin) {
			childrenChanged();
		} else {
			// Turning it off drops the snap positions.
			minX = null;
		}
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		// A new width changes the maximum offset, so the layout is recomputed.
		childrenChanged();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// The counter may go negative; only positive values block moves.
		moveTimeLen -= delta;
	}

	/**
	 * Receives the deepest visible child under a tap.
	 */
	public interface TA_IScrollView {
		public void onHitForScroll(Actor actor);
	}

}
