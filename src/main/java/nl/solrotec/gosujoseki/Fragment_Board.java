/*
 * Hosts a Go board screen. It builds a game Board from a root state chosen by the Component
 * argument, wires it to a Board_Image view, and keeps the buttons, the history slider and the
 * comment area in step with it. Input flows one way: touches on the image and button clicks go to
 * the board. The board reports back through a Board_Change_Listener that sets the new layout and
 * refreshes the controls. Settings come from GOSU_Settings when the view is first built and again
 * through board_settings_changed, and the host activity must implement Fragment_Board_Listener.
 */
package nl.solrotec.gosujoseki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import game.Board;
import game.boardstate.Board_State;
import game.boardstate.Board_State_Play;
import game.enums.Board_Size;
import game.enums.Component;
import game.enums.Game_Action;
import game.enums.Scoring_Type;
import game.enums.Setting;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import game.sql.GOSU_Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ClickableViewAccessibility")
public class Fragment_Board extends Fragment implements android.view.View.OnClickListener
{
    /**
     * Scratch storage for the resize drag: x holds the board height and y holds the finger's raw Y
     * at touch-down.
     */
    private PointF board_dimension = new PointF();
    private Board board;
    private Board_Image board_image;
    private GOSU_Settings db;
    /**
     * Kept across view recreation, so the same board and views are returned instead of rebuilt.
     */
    private View root_element;
    Fragment_Board_Listener callback;

    public interface Fragment_Board_Listener
    {
        void open_menu();
    }

    /**
     * Stores the component in the arguments bundle, and onCreateView reads it back under the key
     * type.
     */
    public static Fragment_Board create_new(Component type)
    {
        Fragment_Board fragment = new Fragment_Board();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        db = new GOSU_Settings();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Do not reload UI elements
        if(root_element != null)
        {
            // Only the settings are applied again here, because the board and its views are still
            // held in the retained fields.
            board_settings_changed();
            return root_element;
        }

        root_element = inflater.inflate(R.layout.fragment_board, container, false);
        board_image = root_element.findViewById(R.id.boardImage);

        Component type = (Component) getArguments().get("type");

        // default to Play 19x19
        if(type == null)
            type = Component.Play19;

        // Set object before creating Board
        board_image.set_board_size(type.get_board_size());
        board_image.setShowCoordinate(db.get_setting_boolean(Setting.SHOW_COORDINATE));
        board_image.set_force_move_on_long_press(db.get_setting_boolean(Setting.FORCE_ON_LONG_CLICK));

        // Listener, action from Board to Fragment
        Board.Board_Change_Listener listener = new Board.Board_Change_Listener()
        {
            @Override
            public void root_change(List<DrawObject> board_layout)
            {
                // A new root can change which actions exist, so this path also recomputes button
                // visibility and zoom. board_change only refreshes enabled state, the comment, the
                // layout and the slider.
                set_buttons_visibility(root_element);
                set_buttons_availability(root_element, true);
                update_comment(root_element);
                board_image.setBoardLayout(board_layout);
                board.set_zoom(board_image);
                set_slider_values(true);
            }

            @Override
            public void board_change(List<DrawObject> board_layout)
            {
                set_buttons_availability(root_element, true);
                update_comment(root_element);
                board_image.setBoardLayout(board_layout);
                set_slider_values(true);
            }

            @Override
            public void ai_resigns() { }

            public void show_selected_move(short location)
            {
                // Highlights one location on the image without replacing the layout.
                board_image.selectLocation(location);
            }

            @Override
            public void show_dialog()
            {
                board.show_dialog(getActivity());
            }

            @Override
            public void update_board_size(Board_Size board_size)
            { board_image.set_board_size(board_size); }
        };

        Board_State root;
        // Practice, Games and Joseki load their stored trees from the settings database. Every
        // other component starts an empty play board of that size, with the size's default komi
        // and area scoring.
        switch (type)
        {
            case Practice:
                root = db.get_practice_root(getActivity());
                break;
            case Games:
                root = db.get_games_root();
                break;
            case Joseki:
                root = db.get_joseki_root();
                break;
            default:
                root = new Board_State_Play(type.get_board_size(), true,
                        type.get_board_size().get_default_komi(), Scoring_Type.Area, 0);
        }

        // The board must exist before the controls below are set up, since their visibility,
        // availability and slider listener all query it.
        board = new Board(root, listener);
        // The visible history setting is stored as a long and narrowed to int here.
        board.set_move_history((int) db.get_setting_long(Setting.VISIBLE_HISTORY));

        set_buttons_visibility(root_element);

        ImageButton button = root_element.findViewById(R.id.menu);
        // The menu button is always shown; set_button_visibility also attaches this fragment as
        // its click listener.
        set_button_visibility(button, true);

        button = root_element.findViewById(R.id.resize);
        set_button_resize(button);

        SeekBar seekbar = root_element.findViewById(R.id.history_slider);
        set_slider_visibility(seekbar, db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));

        // Zoom is applied after the image has its board size and display settings.
        board.set_zoom(board_image);

        // Routes image events into the board. Corner picks also refresh the comment. Taps and
        // long-press forced moves go to the board, whose changes come back through the listener
        // above.
        Board_Image.On_Board_Image_Touch_Listener listener_board_image = new Board_Image.On_Board_Image_Touch_Listener()
        {
            public void cornerSelected(byte corner)
            {
                board.set_corner(corner);
                update_comment(root_element);
            }

            public void boardTouched(short location)
            {
                board.play_move(location);
            }

            public void forceMove(short location)
            {
                board.force_move(location);
            }
        };

        board_image.setBoardChangeListener(listener_board_image);

        return root_element;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Casting here makes a host without Fragment_Board_Listener fail when the fragment is
        // attached, with a message naming the host, instead of failing later at the menu click.
        try
        { callback = (Fragment_Board_Listener) context; }
        catch(ClassCastException e)
        { throw new ClassCastException(context.toString() + " must implement Fragment_Board_Listener"); }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.previous:
                board.button_click(Game_Action.Previous);
                break;
            case R.id.next:
                board.button_click(Game_Action.Next);
                break;
            case R.id.tenuki:
                board.button_click(Game_Action.Tenuki);
                break;
            // Search and help share one handler, which opens the board's dialog.
            case R.id.search:
            case R.id.help:
                board.show_dialog(getActivity());
                break;
            case R.id.empty:
                board.button_click(Game_Action.Clear);
                break;
            case R.id.hint:
                board.button_click(Game_Action.Hint);
                break;
            case R.id.menu:
                callback.open_menu();
                break;
            case R.id.select_corner: // Select joseki corner
                // The result of setSelectCorner picks the mode. True shows the corner prompt and
                // disables the navigation buttons and slider. False restores the board comment and
                // re-enables them, subject to the board's own rules.
                if(board_image.setSelectCorner())
                {
                    set_select_corner_comment(root_element);
                    set_buttons_availability(root_element, false);
                    set_slider_values(false);
                }
                else
                {
                    update_comment(root_element);
                    set_buttons_availability(root_element, true);
                    set_slider_values(true);
                }
                break;
            case R.id.ok:
                board.button_click(Game_Action.Next_Puzzle);
                break;
        }
    }

    private void set_buttons_visibility(View root_view)
    {
        // The board decides each action's visibility, and set_button_visibility also attaches the
        // click listener, so most buttons get wired here.
        ImageButton button = root_view.findViewById(R.id.empty);
        set_button_visibility(button, board.show_button(Game_Action.Clear));

        button = root_view.findViewById(R.id.previous);
        set_button_visibility(button, board.show_button(Game_Action.Previous));

        button = root_view.findViewById(R.id.next);
        set_button_visibility(button, board.show_button(Game_Action.Next));

        button = root_view.findViewById(R.id.tenuki);
        set_button_visibility(button, board.show_button(Game_Action.Tenuki));

        button = root_view.findViewById(R.id.hint);
        set_button_visibility(button, board.show_button(Game_Action.Hint));

        button = root_view.findViewById(R.id.select_corner);
        set_button_visibility(button, board.show_button(Game_Action.Select_Corner));

        button = root_view.findViewById(R.id.search);
        set_button_visibility(button, board.show_button(Game_Action.Search));

        button = root_view.findViewById(R.id.ok);
        set_button_visibility(button, board.show_button(Game_Action.Next_Puzzle));

        button = root_view.findViewById(R.id.help);
        set_button_visibility(button, board.show_button(Game_Action.Help));
    }

    private void set_buttons_availability(View root_view, boolean enable)
    {
        // The enable flag can only turn buttons off: a button is enabled only when both the flag
        // and the board allow it. Resize ignores the flag, so it stays usable during corner
        // selection.
        ImageButton button = root_view.findViewById(R.id.next);
        set_button_availability(button, enable && board.enable_button(Game_Action.Next));
        button = root_view.findViewById(R.id.hint);
        set_button_availability(button, enable && board.enable_button(Game_Action.Hint));
        button = root_view.findViewById(R.id.empty);//clear board button
        set_button_availability(button, enable && board.enable_button(Game_Action.Clear));
        button = root_view.findViewById(R.id.tenuki);
        set_button_availability(button, enable && board.enable_button(Game_Action.Tenuki));
        button = root_view.findViewById(R.id.resize);
        set_button_availability(button, board.enable_button(Game_Action.Resize));
        button = root_view.findViewById(R.id.previous);
        set_button_availability(button, enable && board.enable_button(Game_Action.Previous));
        button = root_view.findViewById(R.id.ok);
        set_button_availability(button, enable && board.enable_button(Game_Action.Next_Puzzle));
    }

    private void set_button_visibility(ImageButton button, boolean visible)
    {
        button.setOnClickListener(this);

        if(visible)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);
    }

    private void set_slider_visibility(SeekBar view, boolean visible)
    {
        // The board itself is the seek bar listener, so slider moves go straight to it.
        view.setOnSeekBarChangeListener(board);
        if(visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    private void set_slider_values(boolean enable)
    {
        // Max and progress come from the board's history. Disabling the slider blocks history
        // moves while a corner is being selected.
        SeekBar view = root_element.findViewById(R.id.history_slider);
        view.setMax(board.get_max_history_slider());
        view.setProgress(board.get_current_history_slider());
        view.setEnabled(enable);
    }

    private void set_button_resize(ImageButton button)
    {
        if(board.show_button(Game_Action.Resize))
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.GONE);

        // Dragging the resize handle changes the board height by the vertical distance the finger
        // has moved since touch-down.
        button.setOnTouchListener( (view, event) ->
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // Records the starting height and finger position once per drag.
                    board_dimension.set(board_image.getHeight(), event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: with height 600 and touch-down at raw Y 300, moving to 350 gives a
                    // distance of 50 and a new height of 650. Moves of 4 pixels or fewer leave the
                    // height unchanged.
                    int movedDistance = Math.round(event.getRawY() - board_dimension.y);
                    if(Math.abs(movedDistance) > 4)
                        board_image.setHeight((int) board_dimension.x + movedDistance);
                    break;
                default:
            }
            // Returning true consumes every event, so the handle keeps receiving the moves of the
            // drag.
            return true;
        });
    }

    private void set_button_availability(ImageButton button, boolean available)
    {
        button.setEnabled(available);
        // Besides being non-clickable, disabled buttons are dimmed to 30% opacity.
        if(available)
            button.setAlpha(1.f);
        else
            button.setAlpha(.3f);
    }

    /**
     * Applies the same settings that onCreateView reads. It uses board, board_image and
     * root_element, so it depends on the view having been built once.
     */
    public void board_settings_changed()
    {
        board_image.setShowCoordinate(db.get_setting_boolean(Setting.SHOW_COORDINATE));
        board_image.set_force_move_on_long_press(db.get_setting_boolean(Setting.FORCE_ON_LONG_CLICK));
        board.set_move_history((int) db.get_setting_long(Setting.VISIBLE_HISTORY));
        set_slider_visibility(root_element.findViewById(R.id.history_slider),
                db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER));
    }

    public void save_to_sgf(Context context)
    {
        // Draws the board view into an off-screen bitmap of the same pixel size; the bitmap serves
        // both as the preview and as the shared image.
        Bitmap b = Bitmap.createBitmap(board_image.getWidth(), board_image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        board_image.draw(c);

        // Create dialog with image and buttons for which type of shares; *.sgf or image
        final AppCompatDialog share_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.dialog_share, null, false);
        share_dialog.setContentView(main);
        share_dialog.setTitle(context.getResources().getString(R.string.dialog_share_title));

        // Set image
        ImageView image = main.findViewById(R.id.share_image);
        image.setImageBitmap(b);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();
        // The preview is shown at half the board view's width and height.
        params.width  = (int)(board_image.getWidth()*.5);
        params.height = (int)(board_image.getHeight()*.5);
        image.setLayoutParams(params);

        //Set buttons
        Button button = main.findViewById(R.id.share_button_image);
        // Each button shares one format and then closes the dialog; the SGF text is only created
        // when its button is pressed.
        button.setOnClickListener(clicked -> {
            share_image(context, b);
            share_dialog.dismiss();
        });

        button = main.findViewById(R.id.share_button_sgf);
        button.setOnClickListener(clicked -> {
            share_sgf(board.create_sgf());
            share_dialog.dismiss();
        });

        share_dialog.show();
    }

    private void update_comment(View root_view)
    {
        LinearLayout comment_layout = root_view.findViewById(R.id.boardComment);
        comment_layout.removeAllViews(); // Initialize

        // The comment view needs an activity context, so a detached fragment leaves the comment
        // area empty.
        Activity activity = getActivity();
        if (activity != null)
        {
            // Comment on the board
            comment_layout.addView(board.get_comment_view(getActivity(), comment_layout));
        }
    }

    private void set_select_corner_comment(View root_view)
    {
        LinearLayout comment_layout = root_view.findViewById(R.id.boardComment);
        comment_layout.removeAllViews(); // Initialize

        // Inflated without attaching, so the text can be set before the view is added.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.comment_text_scroll, comment_layout,false);

        // Set fields
        TextView text_field = v.findViewById(R.id.comment_text);
        text_field.setText(getActivity().getResources().getString(R.string.comment_joseki_corner));
        comment_layout.addView(v);
    }

    private void share_sgf(String sgf)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sgf);
        // Sends the SGF as plain text through the system chooser.
        startActivity(Intent.createChooser(sharingIntent, "Share sgf"));
    }

    // Creates an image with name, and sends it via the sharingIntent
    private void share_image(Context context, Bitmap image)
    {
        // The file name embeds the current date and time in the default locale's format.
        String time = DateFormat.getDateTimeInstance().format(new Date());
        File image_path = new File(context.getFilesDir(), "images");
        File image_file = new File(image_path, "gosu_" + time + ".jpg");
        // getUriForFile only resolves files under the paths configured for this authority.
        Uri contentUri = FileProvider.getUriForFile(context, "nl.solrotec.gosujoseki.fileprovider", image_file);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 80 in memory, before the directory is checked.
        image.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        try {
            // The directory is created on first use; if that fails, nothing is written or shared.
            if (image_path.exists() || image_path.mkdirs())
            {
                try (FileOutputStream fo = new FileOutputStream(image_file))
                {
                    fo.write(bytes.toByteArray());
                }

                //Prepare intent
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read grant lets the receiving app open the content URI.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Image"));
            }
        }
        catch (IOException e)
        {/* Ignore failure to share image */}
    }
}
