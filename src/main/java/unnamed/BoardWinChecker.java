/*
 * Judges one line of board cells and reports whether one player holds an open three in it. The
 * constructor copies the cell positions and two end cells, and keeps each cell's state in a map.
 * Every setCell recounts the states 0, 1 and 2 and runs the win test again. The end cells' states
 * are read from the shared TicTacToe.board2, with off-board coordinates treated as 3. recount
 * reads cells 0, 2 and 4 and both end cells, so it needs at least five positions and two end
 * cells.
 */
package unnamed;

import android.graphics.Point;

import cz.zalrazo.tictactoe_bm_free.TicTacToe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public final class BoardWinChecker {
    public ArrayList<Point> positions = null;
    public ArrayList<Point> cornerCells = null;

    /**
     * Indexed directly by cell state, so any state outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException in recount.
     */
    public int[] counts = new int[3];
    public int lineSize;
    public boolean winFound = false;
    public Map<Point, Integer> stateByCell = null;


    public BoardWinChecker(ArrayList<Point> pPositions, int pLineSize, ArrayList<Point> pCornerCells) {
        lineSize = pLineSize;
        positions = new ArrayList<Point>();
        cornerCells = new ArrayList<Point>();
        // Lookups by Point depend on android.graphics.Point comparing by coordinates, so fresh
        // Point objects find existing entries.
        stateByCell = new HashMap<Point, Integer>();

        for(int i = 0; i<pPositions.size(); i++) {
            positions.add(new Point(pPositions.get(i).x, pPositions.get(i).y));
            stateByCell.put(new Point(pPositions.get(i).x, pPositions.get(i).y), 0);
        }
        for(int i = 0; i<pCornerCells.size(); i++) {
            cornerCells.add(new Point(pCornerCells.get(i).x, pCornerCells.get(i).y));
        }
        reset();
    }

    public void reset() {
        for(int i = 0; i<positions.size(); i++) {
            stateByCell.put(new Point(positions.get(i).x, positions.get(i).y), 0);
        }
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
    }

    public void setCell(Point pos, int piece) {
        // A position not on this line leaves the map unchanged, but the counts and the win flag
        // are still recomputed.
        if(stateByCell.get(pos) != null)
        {
            stateByCell.put(pos, piece);
        }


        recount();
    }

    public void recount() {
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;

        if(positions != null) {
            for(int i = 0; i<positions.size(); i++) {
                counts[stateByCell.get(positions.get(i))]++;
            }
        }

        // a line holding pieces of both players counts for neither
        if(counts[1] > 0 && counts[2] > 0){
            counts[0] = 0;
            counts[1] = 0;
            counts[2] = 0;
        }




        int beforeFirst, afterLast, last;


        int first, middle;



        // a corner cell outside the board counts as 3
        if(cornerCells.get(0).x > -1 && cornerCells.get(0).y > -1) {
            beforeFirst = TicTacToe.board2[cornerCells.get(0).x][cornerCells.get(0).y];
        }
        else {
            beforeFirst = 3;
        }
        if(cornerCells.get(1).x > -1 && cornerCells.get(1).y > -1) {
            afterLast = TicTacToe.board2[cornerCells.get(1).x][cornerCells.get(1).y];
        }
        else {
            afterLast = 3;
        }



        // Cells 0, 2 and 4 are the line's first, middle and last.
        first = stateByCell.get(positions.get(0));

        middle = stateByCell.get(positions.get(2));

        last = stateByCell.get(positions.get(4));


        int empty=0;

        winFound = false;
        // Three pieces of one player plus one of three gap patterns counts as a win. Example:
        // states 0,1,1,1,0 with an empty cell before the first one match the first branch. States
        // 0,1,0,1,1 with an empty cell after the last one match the second branch.
        if(counts[1] == 3 || counts[2] == 3) {
            if ((first == empty) && (last == empty) && ((beforeFirst == empty) || (afterLast == empty))) {
                winFound = true;
            }
            else if ((first == empty) && (middle == empty) && (afterLast == empty)) {
                winFound = true;
            }
            else if ((last == empty) && (middle == empty) && (beforeFirst == empty)) {
                winFound = true;
            }
        }
    }

    public int getCount(int pCount) {
        // There is no range check, so only 0, 1 and 2 are valid arguments.
        return counts[pCount];
    }

    public ArrayList<Point> getPositions() {
        // The stored list itself is returned, so callers share it with the checker.
        return positions;
    }

    public boolean hasWin() {
        return winFound;
    }
}
