/*
 * Round-trips a PGNFile row through PgnFileDao on the app's SQLite database, and checks that a
 * bundled row reads back as an asset path. insertFile and updateFile take a database from
 * DatabaseHelper, while findByIdentifier and loadFiles take a Context, and loadFiles takes a raw
 * SQL where clause. The game pointers, the byte grid and the score array are written into the row
 * and come back with their sizes and order kept.
 */
package com.dorvinex.ichess.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.dorvinex.common.controller.GameLoader;
import com.dorvinex.ichess.PGNFile;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PgnFileDaoTest {

    @Test
    public void fileRowRoundTripsThroughTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        PgnFileDao dao = new PgnFileDao();
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The insert returns the row id, which later reads must report as file.id. The row is
        // found by the identifier pid-7, and reads back as 3 games, last modified 1234, icon
        // pgn_user and name My Games.
        long rowId = dao.insertFile(3, "/sdcard/My Games.pgn",
                new ArrayList<GamePointerVO>(Arrays.asList(new GamePointerVO(0L, 1), new GamePointerVO(120L, 9))), 1234L, db, 2,
                new byte[]{1, 0, 2}, 2, "pgn_user", "pid-7", "My Games");

        PGNFile file = dao.findByIdentifier(context, "pid-7");
        assertEquals(rowId, file.id);
        assertEquals(3, file.totalGames);
        assertEquals(2, file.pgnType);
        assertEquals(1234L, file.lastModTime);
        assertEquals("pgn_user", file.iconName);
        assertEquals("My Games", file.fileName);
        // No argument of the insert carries lastUsed, yet it reads back positive.
        assertTrue(file.lastUsed > 0);
        assertEquals(2, file.games.size());
        assertEquals(120L, file.games.get(1).mark);
        assertEquals(9, file.games.get(1).startLineNumber);
        // On read, scores has one slot per game: 3 here.
        assertEquals(3, file.scores.length);

        ScoreVO solved = new ScoreVO();
        solved.s = 1;
        solved.t = 42;
        // Grows the row to four games: a new score array with only slot 0 filled, a four-byte grid
        // and a third game pointer.
        file.scores = new ScoreVO[4];
        file.scores[0] = solved;
        file.totalGames = 4;
        file.detailsGrid = new byte[]{1, 0, 2, 0};
        file.games.add(new GamePointerVO(300L, 20));
        db = helper.getWritableDatabase();
        dao.updateFile(db, file);
        helper.close();

        // The where clause picks the row by its p_i column.
        PGNFile again = dao.loadFiles(context, "p_i = 'pid-7'")[0];
        assertEquals(4, again.totalGames);
        assertArrayEquals(new byte[]{1, 0, 2, 0}, again.detailsGrid);
        assertEquals(3, again.games.size());
        assertEquals(4, again.scores.length);
        assertEquals(42, again.scores[0].t);
        assertEquals(1, again.scores[0].s);
        // Score slots that were never set read back as null, not as empty ScoreVO objects.
        assertNull(again.scores[1]);
    }

    @Test
    public void bundledSetsAreAssetRows() {
        // Row 1 exists in a freshly created database: a bundled set under /assets/ with 6 games, a
        // 6-byte grid and no stored game pointers.
        PGNFile[] files = new PgnFileDao().loadFiles(RuntimeEnvironment.getApplication(), "rowid = 1");
        PGNFile normal = files[0];
        assertEquals("/assets/Normal.pgn", normal.filePath);
        assertEquals(6, normal.totalGames);
        assertEquals(6, normal.detailsGrid.length);
        assertNull(normal.games);
        // isAssetPath tells the /assets/ path apart from a storage path with the same file name.
        assertTrue(GameLoader.isAssetPath(normal.filePath));
        assertFalse(GameLoader.isAssetPath("/sdcard/Normal.pgn"));
    }
}
