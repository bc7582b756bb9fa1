/*
 * Exercises SaveGameActivity and FileBrowserActivity on real files in Robolectric's external
 * storage directory, which setUp creates. write and read move UTF-8 text in and out of files, and
 * saveIntent builds the header-map-plus-notation intent the save screen expects. The extra path,
 * game number, start line and mark then decide whether the screen appends a game, after a trip
 * through the browser, or replaces one in place. GameLoader.gameList is a static list shared by
 * the loader and the save screen, so a test clears it before indexing a file.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.resources.ViewIds;
import com.dorvinex.common.controller.GameLoader;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.puzzles.TestApp;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Saving a game: appending to a chosen file, replacing one in place, and the file browser. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameActivityTest {
    /**
     * One PGN game: the two %d fill the Event and White numbers. With its trailing blank line the
     * game spans seven lines, which keeps games apart when they are joined.
     */
    private static final String GAME = "[Event \"E%d\"]\n[White \"W%d\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 e5 *\n\n";
    private File dir;

    @Before
    public void setUp() {
        TestApp.init();
        // mkdirs makes sure Robolectric's external storage directory exists before files are
        // written into it.
        dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        // Files.write creates or truncates the file, so each test starts from exactly the text it
        // passes.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Intent saveIntent(HashMap<String, String> headers, String notation) {
        return new Intent().putExtra("pgn_headers", headers).putExtra("pgn_notation", notation);
    }

    @Test
    public void newGameGoesThroughTheBrowserAndIsAppended() throws Exception {
        // old is one complete game. Its length, which is also its byte count because the text is
        // ASCII, is the offset where the appended game must start, as KEY_CURRENT_GAME_MARK later
        // reports.
        String old = String.format(GAME, 1, 1);
        File file = write("mine.pgn", old);
        // Sets the static PgnUtils.game to the game the notation describes, before the activity is
        // started.
        PgnUtils.game = PgnUtils.parsePgn("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 *");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("White", "Anna");
        // An empty Site, a "?" WhiteElo and a ½-½ Result check how headers are normalised. The
        // file must show Site "?", leave out WhiteElo, and write 1/2-1/2 both as the tag and as
        // the closing result.
        headers.put("Site", "");
        headers.put("WhiteElo", "?");
        headers.put("Result", "½-½");
        Intent intent = saveIntent(headers, "1. e4 e5 2. Nf3 Nc6 3. Bb5 a6")
                .putExtra("KEY_FILE_PATH", new File(dir, "missing.pgn").getPath());
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent browse = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser is told to list only names matching the regex .*\.pgn.
        assertEquals(".*\\.pgn", browse.getStringExtra("file_type"));

        // The browser's result carries the chosen file's path, which becomes the save target.
        shadow.receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("KEY_FILE_PATH", file.getPath()));
        EditText eco = activity.findViewById(ViewIds.save_eco);
        // The ECO field is filled in away from the main thread, so this polls up to 100 times, 50
        // ms apart (about 5 s), idling the looper so the posted result reaches the view.
        for (int i = 0; i < 100 && eco.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("C60", eco.getText().toString());
        // No game number was given, so this save appends to the chosen file.
        activity.findViewById(ViewIds.btnSaveReplace).performClick();

        String added = read(file).substring(old.length());
        // The seven standard tags come first in a fixed order, with "?" for any that are missing,
        // and then ECO. The added text is the assertion message.
        assertTrue(added, added.startsWith("[Event \"?\"]\n[Site \"?\"]\n[Date \"?\"]\n[Round \"?\"]\n"
                + "[White \"Anna\"]\n[Black \"?\"]\n[Result \"1/2-1/2\"]\n[ECO \"C60\"]\n"));
        assertFalse(added.contains("WhiteElo"));
        assertTrue(added.endsWith("\n\n1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 1/2-1/2\n\n"));
        Intent result = shadow.getResultIntent();
        assertTrue(result.getBooleanExtra("status", false));
        assertEquals(8, result.getIntExtra("KEY_CURRENT_GAME_START_LINE", 0));
        assertEquals(old.length(), result.getLongExtra("KEY_CURRENT_GAME_MARK", 0));
    }

    @Test
    public void replacingAGameShiftsTheOnesAfterIt() throws Exception {
        // first and last surround the middle game, which is the one being replaced.
        String first = String.format(GAME, 1, 1), last = String.format(GAME, 3, 3);
        File file = write("three.pgn", first + String.format(GAME, 2, 2) + last);
        GameLoader loader = new GameLoader();
        GameLoader.gameList.clear();
        // Indexes the file, so gameList holds each game's start line and mark; entry 1 is the
        // middle game.
        loader.openFile(file.getPath(), -1, null);
        loader.readGames(0);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Event", "E2");
        // The longer White name makes the new game longer than the old one, so every game after it
        // must move.
        headers.put("White", "A much longer name");
        headers.put("Black", "B");
        // The game number, start line and mark name the game to overwrite, so no browser is
        // started, as asserted next.
        Intent intent = saveIntent(headers, "1. d4 d5 2. c4")
                .putExtra("KEY_FILE_PATH", file.getPath()).putExtra("KEY_CURRENT_GAME_NO", 1)
                .putExtra("KEY_CURRENT_GAME_START_LINE", GameLoader.gameList.get(1).startLineNumber)
                .putExtra("KEY_CURRENT_GAME_MARK", GameLoader.gameList.get(1).mark);
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.findViewById(ViewIds.btnSaveReplace).performClick();

        String text = read(file);
        assertTrue(text.startsWith(first));
        assertTrue(text.endsWith(last));
        assertTrue(text.contains("[White \"A much longer name\"]"));
        assertFalse(text.contains("W2"));
        // Entry 2's mark must now be where the last game starts, which is the file length minus
        // the length of last.
        long shiftedMark = GameLoader.gameList.get(2).mark;
        int shiftedLine = GameLoader.gameList.get(2).startLineNumber;
        assertEquals(text.length() - last.length(), shiftedMark);
        // Indexing the rewritten file from scratch must give the same mark and line, which shows
        // the save updated gameList to match the file.
        GameLoader.gameList.clear();
        loader.openFile(file.getPath(), -1, null);
        loader.readGames(0);
        assertEquals(shiftedMark, GameLoader.gameList.get(2).mark);
        assertEquals(shiftedLine, GameLoader.gameList.get(2).startLineNumber);
    }

    @Test
    public void browserListsRecentFilesFoldersAndMatchingFiles() throws Exception {
        new File(dir, "sub").mkdirs();
        File pgn = write("a.pgn", "");
        write("notes.txt", "");
        File recent = write("sub/old.pgn", "");
        // recent_files names one path that is listed ahead of the directory contents.
        Intent intent = new Intent().putExtra("file_type", ".*\\.pgn").putExtra("recent_files", recent.getPath());
        ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) shown.append(list.getItemAtPosition(i)).append(',');
        // The order is: recent files, the parent "..", folders with a trailing slash, then
        // matching files. notes.txt fails the pattern and is left out.
        assertEquals("old.pgn,..,sub/,a.pgn,", shown.toString());

        // Position 3 is a.pgn. Picking it ends the browser with RESULT_OK and the file's full
        // path.
        shadowOf(list).performItemClick(3);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(pgn.getPath(), shadowOf(controller.get()).getResultIntent().getStringExtra("KEY_FILE_PATH"));

        FileBrowserActivity other = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        // Going back without picking anything ends the browser with RESULT_CANCELED.
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
