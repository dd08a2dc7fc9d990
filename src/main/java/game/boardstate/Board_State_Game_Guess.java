/*
 * Runs a guess-the-next-move quiz on a 19×19 board. A position is reached by a weighted random
 * walk through the game database and marked with lettered candidate points, and the player's tap
 * reveals which continuations were popular. Puzzles come straight from the database's children, or
 * from CNN_Play when the position has at most one game; CNN_Play answers later through
 * hint_listener. A background thread started by fill_puzzle_array tops up the shared synchronized
 * queue, and take_puzzle blocks on that queue until a puzzle arrives. comment_show_games switches
 * views and actions between the open puzzle and its revealed game tree.
 */
package game.boardstate;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import game.boardstate.child.Board_State_Child;
import game.boardstate.helper.MoveCheck;
import game.enums.Board_Figure;
import game.enums.Board_Size;
import game.enums.Difficulty;
import game.enums.Game_Action;
import game.enums.Setting;
import game.errors.IllegalPlay;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import game.play.CNN_Play;
import game.sql.sql_database.Sql_Games;
import game.sql.sql_database.Sql_Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import nl.solrotec.gosujoseki.R;

public class Board_State_Game_Guess extends Board_State implements View.OnClickListener {
	/**
	 * Upper bound for the filling loop in fill_puzzle_array; a GOSU run adds at most one puzzle
	 * per thread instead.
	 */
	private static final int MAX_QUEUE = 6;
	private final CNN_Play tensorflow;
	/**
	 * Shared by the UI thread, the filler thread and CNN_Play's callback. The list is wrapped as
	 * synchronized and also serves as the monitor for wait and notifyAll.
	 */
	private final List<Data_Guess> puzzles;
	private final String black_to_play;
	private final String white_to_play;
	private final CNN_Play.Tensorflow_Hint hint_listener;
	private final Sql_Settings settings;
	private final Sql_Games database;
	private RelativeLayout comment_view = null;
	private Thread thread;
	private Data_Guess active_puzzle;
	private Difficulty active_difficulty;
	/**
	 * False while the player still has to guess. True after the reveal, which enables Next_Puzzle
	 * and hands taps and the comment view to the puzzle's own state.
	 */
	private boolean comment_show_games;

	public Board_State_Game_Guess(Context context, Sql_Games database, Sql_Settings settings,
	                              String black_to_play, String white_to_play) {
		super(Board_Size.SIZE_19_19, new ArrayList<>(), new ArrayList<>(), 0);
		this.database = database;
		this.settings = settings;
		tensorflow = new CNN_Play();
		this.black_to_play = black_to_play;
		this.white_to_play = white_to_play;
		// Reads back the difficulty that set_difficulty stores.
		active_difficulty = Difficulty.init(settings.get_setting_long(Setting.GUESS_DIFFICULTY));
		puzzles = Collections.synchronizedList(new ArrayList<>());

		comment_view = create_comment_view(context, active_difficulty);
		// Takes the network's candidates for a position. The first five become options, padded
		// with random empty points when fewer come back, and the first database child is added if
		// it is missing, giving five or six labels. A puzzle whose difficulty id is above the
		// active one is discarded, and the queue is refilled either way.
		hint_listener = (list, state, current_difficulty) -> {
			List<Short> options = new ArrayList<>();
			for (int x = 0; x < 5; x++) {
				if (x < list.size()) {
					options.add(list.get(x).location);
				} else {
					options.add(generate_random_move(state));
				}
			}
			short correct = state.get_children().get(0).getLocation();
			if (!options.contains(correct)) {
				options.add(correct);
			}

			if (current_difficulty.get_id() <= active_difficulty.get_id()) {
				puzzles.add(create_puzzle(state, options, current_difficulty));
				// Wakes take_puzzle, which may be waiting for this puzzle.
				synchronized (puzzles) {
					puzzles.notifyAll();
				}
			}
			fill_puzzle_array(current_difficulty);
		};

		this.comment_show_games = false;
		// GOSU uses HARD positions for its first puzzle and for Next_Puzzle on an empty queue,
		// while its background filling uses GOSU.
		if (active_difficulty == Difficulty.GOSU) {
			generate_new_puzzle(Difficulty.HARD);
		} else {
			generate_new_puzzle(active_difficulty);
		}

		// A puzzle is queued synchronously only when the position has more than one game. The
		// network path delivers its puzzle later through hint_listener, and take_puzzle waits for it.
		active_puzzle = take_puzzle();
		fill_puzzle_array(active_difficulty);
	}

	@Override
	public boolean hasLocation(short location) {
		// PASS is not a board point. It is also what generate_random_move returns when the board is
		// full.
		if (location != MoveCheck.PASS && active_puzzle.state.isLocationEmpty(location)) {
			if (!comment_show_games) {
				boolean selected_guess = false;
				// The letter labels are replaced by the position's own labels. They are then read
				// by index x alongside children, so both lists are taken in the same order.
				active_puzzle.options.clear();
				active_puzzle.options.addAll(active_puzzle.state.getLabelDrawList());
				final List<Board_State_Child> children = active_puzzle.state.get_children();
				int total = active_puzzle.state.getGameCount();
				// Every continuation within ten percentage points of the most played one counts as
				// a good answer. Example: with 100 games and the top child at 40, the threshold is
				// 30, so a child with 35 games is marked LBG and one with 20 is not.
				float min_percentage = children.get(0).getGameAmount() * 100f / total - 10;
				for (int x = 0; x < children.size(); x++) {
					Board_State_Child child = children.get(x);
					if (child.getGameAmount() * 100f / total >= min_percentage) {
						active_puzzle.options.get(x).setSelected(true);
						active_puzzle.options.get(x).addDrawTypes(Collections.singletonList("LBG"));
					} else if (active_puzzle.options.get(x).getLocation() == location) {
						active_puzzle.options.get(x).addDrawTypes(Collections.singletonList("LBO"));
					}
					if (active_puzzle.options.get(x).getLocation() == location) {
						active_puzzle.options.get(x).setSelected(true);
						selected_guess = true;
					}
				}
				// A guess that matches no continuation gets a red X.
				if (!selected_guess) {
					DrawObject object = new DrawObject("LBR", location, Board_Figure.SELECTION_RED, "X");
					object.setSelected(true);
					active_puzzle.options.add(object);
				}
				// This is set before the listener update, so anything read through this object
				// already sees the revealed state. Stones are appended after the labels.
				comment_show_games = true;
				active_puzzle.options.addAll(active_puzzle.state.getStoneDrawList());
				callback_listener.update();
			} else {
				// After the reveal, taps go to the puzzle position so its continuations can be
				// explored.
				return active_puzzle.state.hasLocation(location);
			}
		}
		// False is returned on the guess path, and for PASS or occupied points.
		return false;
	}

	@Override
	public List<DrawObject> getStoneDrawList() {
		// Returns a new list, so a caller's changes don't reach active_puzzle.options.
		return new ArrayList<>(active_puzzle.options);
	}

	@Override
	public short getLocation() {
		return active_puzzle.state.getLocation();
	}

	@Override
	public View set_comment_view(Context context, ViewGroup view) {
		if (comment_show_games) {
			// The listener is passed on, so moves in the revealed tree report to the same
			// callback.
			active_puzzle.state.set_game_play_listener(callback_listener);
			return active_puzzle.state.set_comment_view(context, view);
		} else {
			TextView active_player = comment_view.findViewById(R.id.player_active);
			active_player.setText(
					active_puzzle.state.getColour() == 1 ? white_to_play : black_to_play);
			return comment_view;
		}
	}

	@Override
	public Board_State getWithRotation(byte rotation, final List<? extends Board_State_Child> children, List<DrawObject> labels, short location, final byte[] boardState) {
		return null;
	}

	@Override
	public Board_State getChildAt(short location) throws IllegalPlay {
		Board_State child = active_puzzle.state.getChildAt(location);
		// The child gets the same listener, so its events reach the same callback.
		child.set_game_play_listener(callback_listener);
		return child;
	}

	@Override
	public void zoom(Board_Image boardImage) {
		boardImage.setZoom(1f, 0, 0);
	}

	@Override
	public void show_dialog(Context context) {
		final AppCompatDialog help_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View main = inflater.inflate(R.layout.dialog_help_practice, null, false);
		help_dialog.setContentView(main);
		help_dialog.setTitle(context.getResources().getString(R.string.menu_practice));
		help_dialog.show();
	}

	@Override
	public boolean show_game_action(Game_Action game_action) {
		switch (game_action) {
			case Help:
			case Clear:
			case Next_Puzzle:
			case Previous:
				return true;
		}
		return false;
	}

	@Override
	public boolean allow_game_action(Game_Action game_action) {
		switch (game_action) {
			case Next_Puzzle:
				// Next_Puzzle is enabled only after the current guess has been revealed.
				return comment_show_games;
		}
		return false;
	}

	@Override
	public void action_performed(Game_Action game_action) {
		switch (game_action) {
			case Next_Puzzle:
				if (comment_show_games) {
					// With nothing queued, a puzzle is generated on this thread first. If that
					// takes the network path, take_puzzle blocks until hint_listener delivers.
					if (puzzles.isEmpty()) {
						if (active_difficulty == Difficulty.GOSU) {
							generate_new_puzzle(Difficulty.HARD);
						} else {
							generate_new_puzzle(active_difficulty);
						}
					}
					active_puzzle = take_puzzle();
					comment_show_games = false;
					callback_listener.clear_and_update();
					fill_puzzle_array(active_difficulty);
				}
				break;
		}
	}

	private void generate_new_puzzle(Difficulty current_difficulty) {
		final Board_State_Game state = generate_random_state(current_difficulty.alpha, current_difficulty);

		// Positions seen in at most one game go to the network asynchronously, and their puzzle is
		// queued later by hint_listener.
		if (state.getGameCount() <= 1) {
			tensorflow.get_game_guess_move(Board_Size.SIZE_19_19, hint_listener, state, current_difficulty);
		} else {

			List<Short> options = new ArrayList<>();
			final List<Board_State_Child> children = state.get_children();

			// With a single child no options are built, so the puzzle shows only the stones.
			if (children.size() > 1) {
				switch (current_difficulty) {
					case EASY:
						int total = state.getGameCount();
						// EASY takes the top child, every child within ten points of its share,
						// and the last three children. Example: with 6 children, last is 2, so
						// indices 3, 4 and 5 are always added.
						int last = children.size() - 4; // last 3 moves are always included
						options.add(children.get(0).getLocation());
						float min_percentage = children.get(0).getGameAmount() * 100f / total - 10;
						for (int x = 1; x < children.size(); x++) {
							Board_State_Child child = children.get(x);
							if (x > last || child.getGameAmount() * 100f / total >= min_percentage) {
								options.add(child.getLocation());
							}
						}
						break;
					// MEDIUM takes up to 24 children in list order plus two random empty points.
					// HARD and GOSU add no options here, so those puzzles carry no letter labels.
					case MEDIUM:
						int x;
						for (x = 0; x < 24 && x < children.size(); x++) {
							options.add(children.get(x).getLocation());
						}
						for (x = 0; x < 2; x++) {
							options.add(generate_random_move(state));
						}
						break;
				}
			}

			// A puzzle whose difficulty id is above the active one is dropped, as after a switch
			// to a lower difficulty during generation.
			if (current_difficulty.get_id() <= active_difficulty.get_id()) {
				puzzles.add(create_puzzle(state, options, current_difficulty));
			}
		}
	}

	private Board_State_Game generate_random_state(double alpha, Difficulty current_difficulty) {
		Random random = new Random();
		// The root is fetched with a random value from 0 to 7, and the listener is set on every
		// state that is visited.
		Board_State_Game active_state = database.get_root((byte) random.nextInt(8));
		active_state.set_game_play_listener(callback_listener);
		// Depth is max_depth·u^alpha + min_depth for a uniform u in [0,1), so a larger alpha
		// favours shallow positions. Example: max_depth 20, alpha 2 and u 0.5 give 5 + min_depth
		// steps.
		int depth = (int) (current_difficulty.max_depth * Math.pow(random.nextDouble(), alpha)) + current_difficulty.min_depth;

		for (int x = 0; x < depth; x++) {
			List<Board_State_Child> children = active_state.get_children();
			int count_choice = 0;
			// Sums the game counts of children that meet min_game_amount. The walk stops early
			// when no child does.
			for (Board_State_Child child : children)
				if (child.getGameAmount() >= current_difficulty.min_game_amount) {
					count_choice += child.getGameAmount();
				}
			if (count_choice > 0) {
				// Picks a child with a chance that follows its game count, by subtracting counts
				// from a random number below the total.
				count_choice = random.nextInt(count_choice);
				for (Board_State_Child child : children) {
					// Only the children counted above can be picked.
					if (child.getGameAmount() < current_difficulty.min_game_amount) continue;
					count_choice -= child.getGameAmount();
					if (count_choice <= 0) {
						try {
							Board_State_Game new_active_state = (Board_State_Game)
									active_state.getChildAt(child.getLocation());
							new_active_state.set_game_play_listener(callback_listener);
							// A child with no continuations is not entered, and the next step
							// retries from the current state, so every entered state has at least
							// one child.
							if (new_active_state.get_children().size() > 0) {
								active_state = new_active_state;
							}
						} catch (IllegalPlay illegalPlay) {
							// An illegal child move is printed, and that step ends without moving.
							illegalPlay.printStackTrace();
						}
						break;
					}
				}
			} else {
				break;
			}
		}
		return active_state;
	}

	/**
	 * Synchronized, so at most one filler thread runs. Calls made while it runs are ignored, and
	 * the thread clears the field when done so a later call can start another.
	 */
	private synchronized void fill_puzzle_array(final Difficulty current_difficulty) {
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					// A GOSU run generates a single puzzle. More are requested when hint_listener
					// calls this method again after a network answer.
					if (current_difficulty == Difficulty.GOSU && puzzles.size() < MAX_QUEUE) {
						generate_new_puzzle(current_difficulty);
					} else {
						// A lower difficulty chosen meanwhile drops the puzzles of this one, so the
						// loop ends then.
						while (puzzles.size() < MAX_QUEUE && current_difficulty.get_id() <= active_difficulty.get_id()) {
							generate_new_puzzle(current_difficulty);
						}
					}
					thread = null;
				}
			};
			thread.start();
		}
	}

	/**
	 * Takes the first queued puzzle, waiting until hint_listener queues one when none is there.
	 */
	private Data_Guess take_puzzle() {
		synchronized (puzzles) {
			while (puzzles.isEmpty()) {
				try {
					puzzles.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return puzzles.remove(0);
		}
	}

	private Data_Guess create_puzzle(final Board_State_Game state, List<Short> options, Difficulty puzzle_difficulty) {
		List<DrawObject> draw_objects = state.getStoneDrawList();

		// Shuffles the options in place so the labels don't follow list order, then labels them A,
		// B, C… on top of the stones; six options give A–F.
		Collections.shuffle(options);
		char label = 'A';
		for (Short location : options) {
			draw_objects.add(new DrawObject("LB", location, Board_Figure.LABEL, String.valueOf(label++)));
		}

		return new Data_Guess(state, draw_objects, puzzle_difficulty);
	}

	/**
	 * Tries ten random points, then scans in order. Returns PASS when no point is empty.
	 */
	private short generate_random_move(Board_State_Game state) {
		Random random = new Random();
		short location;
		for (int x = 0; x < 10; x++) {
			location = (short) random.nextInt(19 * 19);
			if (state.isLocationEmpty(location)) {
				return location;
			}
		}
		for (location = 0; location < 19 * 19; location++) {
			if (state.isLocationEmpty(location)) {
				return location;
			}
		}
		return MoveCheck.PASS;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.guess_button_easy:
				set_difficulty(Difficulty.EASY);
				break;
			case R.id.guess_button_medium:
				set_difficulty(Difficulty.MEDIUM);
				break;
			case R.id.guess_button_hard:
				set_difficulty(Difficulty.HARD);
				break;
			case R.id.guess_button_extreme:
				set_difficulty(Difficulty.GOSU);
				break;
		}
	}

	private void set_difficulty(Difficulty current_difficulty) {
		active_difficulty = current_difficulty;
		// Clears puzzles queued for the old difficulty. The active puzzle stays until Next_Puzzle.
		puzzles.clear();
		fill_puzzle_array(current_difficulty);
		settings.set_setting(Setting.GUESS_DIFFICULTY, current_difficulty.get_id());
		set_active_button(current_difficulty, comment_view);
	}

	private RelativeLayout create_comment_view(Context context, Difficulty current_difficulty) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.comment_guess, null, false);
		view.findViewById(R.id.guess_button_easy).setOnClickListener(this);
		view.findViewById(R.id.guess_button_medium).setOnClickListener(this);
		view.findViewById(R.id.guess_button_hard).setOnClickListener(this);
		view.findViewById(R.id.guess_button_extreme).setOnClickListener(this);
		set_active_button(current_difficulty, view);
		return view;
	}

	private void set_active_button(Difficulty difficulty, RelativeLayout view) {
		// The current difficulty's button is disabled and slightly faded; the others stay enabled.
		set_button(!difficulty.equals(Difficulty.EASY), view.findViewById(R.id.guess_button_easy));
		set_button(!difficulty.equals(Difficulty.MEDIUM), view.findViewById(R.id.guess_button_medium));
		set_button(!difficulty.equals(Difficulty.HARD), view.findViewById(R.id.guess_button_hard));
		set_button(!difficulty.equals(Difficulty.GOSU), view.findViewById(R.id.guess_button_extreme));
	}

	private void set_button(boolean active, View button) {
		button.setEnabled(active);
		if (active) {
			button.setAlpha(1f);
		} else {
			button.setAlpha(.95f);
		}
	}

	/**
	 * One queued puzzle: its position, the draw list shown (letters and stones, replaced by
	 * hasLocation on reveal) and its difficulty.
	 */
	private class Data_Guess {
		final Board_State_Game state;
		final List<DrawObject> options;
		final Difficulty current_difficulty;

		private Data_Guess(Board_State_Game state, List<DrawObject> options, Difficulty current_difficulty) {
			this.state = state;
			this.options = options;
			this.current_difficulty = current_difficulty;
		}
	}
}
