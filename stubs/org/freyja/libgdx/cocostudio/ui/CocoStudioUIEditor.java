/*
 * Parses the export once in the constructor and builds the whole tree then, so createGroup returns
 * the same root Group on every call and findActor searches it by name. An unknown widget class, or
 * an image name found in no atlas, throws IllegalArgumentException.
 */
package org.freyja.libgdx.cocostudio.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Collection;

/**
 * Stand-in for the CocoStudio UI loader, which no reachable registry serves: a small loader of
 * our own for the part of the CocoStudio UI export (.ExportJson) that the game's layouts use.
 * The "widgetTree" node and its "children" become actors: a Panel a Group, an ImageView an Image
 * of the atlas region named by options.fileNameData.path (extension dropped), a Label a Label of
 * options.text. options gives name, x and y (the anchor point's place in the parent, anchorPointX
 * and anchorPointY default 0), a Panel's width and height, and visible.
 */
public class CocoStudioUIEditor {
	private final Collection<TextureAtlas> mAtlases;
	private final Group mRoot;

	public CocoStudioUIEditor(FileHandle file, Collection<TextureAtlas> atlases) {
		mAtlases = atlases;
		mRoot = (Group) build(new JsonReader().parse(file).get("widgetTree"));
	}

	public Group createGroup() {
		return mRoot;
	}

	public Actor findActor(String name) {
		return mRoot.findActor(name);
	}

	private Actor build(JsonValue widget) {
		JsonValue options = widget.get("options");
		String classname = widget.getString("classname");
		Actor actor;
		if (classname.equals("ImageView")) {
			actor = new Image(findRegion(options.get("fileNameData").getString("path")));
		} else if (classname.equals("Label")) {
			actor = new Label(options.getString("text", ""),
					new Label.LabelStyle(new BitmapFont(), Color.WHITE));
		} else if (classname.equals("Panel")) {
			Group group = new Group();
			group.setSize(options.getFloat("width"), options.getFloat("height"));
			for (JsonValue child : widget.get("children")) {
				group.addActor(build(child));
			}
			actor = group;
		} else {
			throw new IllegalArgumentException("Unsupported widget: " + classname);
		}
		float anchorX = options.getFloat("anchorPointX", 0) * actor.getWidth();
		float anchorY = options.getFloat("anchorPointY", 0) * actor.getHeight();
		actor.setOrigin(anchorX, anchorY);
		actor.setPosition(options.getFloat("x", 0) - anchorX, options.getFloat("y", 0) - anchorY);
		actor.setName(options.getString("name"));
		actor.setVisible(options.getBoolean("visible", true));
		return actor;
	}

	private TextureRegion findRegion(String path) {
		String name = path.substring(0, path.lastIndexOf('.'));
		for (TextureAtlas atlas : mAtlases) {
			TextureRegion region = atlas.findRegion(name);
			if (region != null) {
				return region;
			}
		}
		throw new IllegalArgumentException("No atlas region for " + path);
	}
}
