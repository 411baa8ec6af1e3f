package unnamed;

import android.graphics.Point;

import cz.zalrazo.tictactoe_bm_free.TicTacToe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public final class BoardWinChecker {
    public ArrayList positions = null;
    public ArrayList cornerCells = null;

    public int[] counts = new int[3];
    public int lineSize;
    public boolean winFound = false;
    public Map<Point, Integer> stateByCell = null;


    public BoardWinChecker(ArrayList pPositions, int pLineSize, ArrayList pCornerCells) {
        lineSize = pLineSize;
        positions = new ArrayList<Point>();
        cornerCells = new ArrayList<Point>();
        stateByCell = new HashMap<Point, Integer>();

        for(int i = 0; i<pPositions.size(); i++) {
            positions.add(new Point(((Point) pPositions.get(i)).x, ((Point) pPositions.get(i)).y));
            stateByCell.put(new Point(((Point) pPositions.get(i)).x, ((Point) pPositions.get(i)).y), 0);
        }
        for(int i = 0; i<pCornerCells.size(); i++) {
            cornerCells.add(new Point(((Point) pCornerCells.get(i)).x, ((Point) pCornerCells.get(i)).y));
        }
        reset();
    }

    public void reset() {
        for(int i = 0; i<positions.size(); i++) {
            stateByCell.put(new Point(((Point) positions.get(i)).x, ((Point) positions.get(i)).y), 0);
        }
        counts[0] = 0;
        counts[1] = 0;
        counts[2] = 0;
    }

    public void setCell(Point pos, int piece) {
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
                counts[((Integer)stateByCell.get(positions.get(i)))]++;
            }
        }

        // a line holding pieces of both players counts for neither
        if(counts[1] > 0 && counts[2] > 0){
            counts[0] = 0;
            counts[1] = 0;
            counts[2] = 0;
        }




        int topLeft, topRight, center;


        int topLeft_left, topRight_left;



        // a corner cell outside the board counts as 3
        if(((Point)cornerCells.get(0)).x > -1 && ((Point)cornerCells.get(0)).y > -1) {
            topLeft = TicTacToe.board2[((Point)cornerCells.get(0)).x][((Point)cornerCells.get(0)).y];
        }
        else {
            topLeft = 3;
        }
        if(((Point)cornerCells.get(1)).x > -1 && ((Point)cornerCells.get(1)).y > -1) {
            topRight = TicTacToe.board2[((Point)cornerCells.get(1)).x][((Point)cornerCells.get(1)).y];
        }
        else {
            topRight = 3;
        }



        topLeft_left = (Integer) stateByCell.get(positions.get(0));
        ((Integer) stateByCell.get(positions.get(1))).intValue();

        topRight_left = (Integer) stateByCell.get(positions.get(2));
        ((Integer) stateByCell.get(positions.get(3))).intValue();

        center = (Integer) stateByCell.get(positions.get(4));


        int vysledek=0;

        winFound = false;
        if(counts[1] == 3 || counts[2] == 3) {
            if ((topLeft_left == vysledek) && (center == vysledek) && ((topLeft == vysledek) || (topRight == vysledek))) {
                winFound = true;
            }
            else if ((topLeft_left == vysledek) && (topRight_left == vysledek) && (topRight == vysledek)) {
                winFound = true;
            }
            else if ((center == vysledek) && (topRight_left == vysledek) && (topLeft == vysledek)) {
                winFound = true;
            }
        }
    }

    public int getCount(int pCount) {
        return counts[pCount];
    }

    public ArrayList getPositions() {
        return positions;
    }

    public boolean hasWin() {
        return winFound;
    }
}
