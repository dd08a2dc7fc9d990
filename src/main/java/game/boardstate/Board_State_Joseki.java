/*
 * Represents one position in a joseki tree on a 19×19 board, with a text comment and an
 * orientation. The comment view passes the text through the orientation before showing it.
 * getWithRotation rebuilds the position with every child, label and the move location mapped
 * through a new orientation. The action methods decide which toolbar actions are shown and which
 * are enabled.
 */
package game.boardstate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import game.boardstate.child.Board_State_Child;
import game.boardstate.child.Board_State_Child_Joseki;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.Orientation;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosujoseki.R;

public class Board_State_Joseki extends Board_State {
	private final String comment;
	private final Orientation orientation;

	public Board_State_Joseki(List<Board_State_Child_Joseki> children, List<DrawObject> labels, byte[] boardState, short location, String comment, byte orientation, byte colour, Board_State parent, short captures_black, short captures_white) {
		super(Board_Size.SIZE_19_19, children, labels, boardState, location, colour, parent, new ArrayList<>(), captures_black, captures_white);
		this.comment = comment;
		this.orientation = new Orientation(orientation);
	}

	@Override
	public View set_comment_view(Context context, ViewGroup view) {
		ScrollView comment_scroll = (ScrollView) LayoutInflater.from(context).inflate(R.layout.comment_text_scroll, view, false);
		TextView comment_text = comment_scroll.findViewById(R.id.comment_text);
		comment_text.setText(orientation.changeText(comment));
		return comment_scroll;
	}

	@Override
	public Board_State getWithRotation(byte rotation, final List<? extends Board_State_Child> children, final List<DrawObject> labels, short location, final byte[] boardState) {
		// Each child and label is converted with the new orientation, while boardState is passed
		// through as given.
		Orientation newOrientation = new Orientation(rotation);

		List<Board_State_Child_Joseki> newChildren = new ArrayList<>();
		for (Board_State_Child child : children) {
			Board_State_Child_Joseki josekiChild = (Board_State_Child_Joseki) child;
			newChildren.add(josekiChild.getWithOrientation(newOrientation));
		}

		List<DrawObject> newLabels = new ArrayList<>();
		for (DrawObject label : labels) {
			newLabels.add(label.getWithOrientation(newOrientation));
		}

		// The rotated state gets colour 2 and no parent, keeps the comment text and capture
		// counts, and stores rotation as its orientation.
		return new Board_State_Joseki(newChildren, newLabels, boardState, newOrientation.rotateLocation(location), comment, rotation, (byte) 2, null, captures_black, captures_white);
	}

	@Override
	public void zoom(Board_Image boardImage) {
		// Shows a zoomed part of the board rather than the full view used by the guess and play
		// states.
		boardImage.setZoom(.52f, .5f, 0f);
	}

	@Override
	public void show_dialog(Context context) {
	}

	@Override
	public boolean show_game_action(Game_Action gameAction) {
		switch (gameAction) {
			case Select_Corner:
			case Previous:
			case Clear:
			case Next:
			case Resize:
			case Tenuki:
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean allow_game_action(Game_Action gameAction) {
		switch (gameAction) {
			case Select_Corner:
			case Resize:
			// Force_Move is enabled even though show_game_action doesn't list it.
			case Force_Move:
			case Clear:
				return true;
			case Next:
				return hasNext();
			case Tenuki:
				// Tenuki is allowed only when PASS is a known continuation.
				return hasLocation(MoveCheck.PASS);
		}
		return false;
	}

	@Override
	public void action_performed(Game_Action gameAction) {
	}
}
