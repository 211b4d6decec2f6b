import java.io.File;

public class LoadBoard {

    private static final String boardLocation = LuxController.supportFolderPath() + "Boards" + File.separator;
    
    // These make up the file path
    private String shortname;
    private String boardSize;
    private int boardNumber;
    
    /**
     * Picks the board file to load: one already set on ops, then a saved or cached file on disk,
     * then one built from size and seed.
     */
    public LoadBoard(GameController control) throws Exception {
        boardSize = control.ops.boardSize;
        // A random board with no seed gets a cached seed here, and it is written back to ops so
        // the file name and later board naming agree.
        if (!control.ops.customBoard && control.ops.boardNumber == -1){
            control.ops.boardNumber = BoardCache.pickCachedSeed(boardSize);
        }
	boardNumber = control.ops.boardNumber;
	
	String boardDir = "";
	if (control.ops.customBoard){
	    boardDir = boardLocation + "Saved" + File.separator;
	    shortname = control.ops.boardName() + ".luxb";
	} else {
	    boardDir = boardLocation + "Random" + File.separator;
	    shortname = boardSize + boardNumber + ".luxb";
	}

	// Highest priority is to use the boardFile that was set on ops
	if (control.ops.boardFile != null){
	    control.ops.boardFile.load(control);
	    if (!control.ops.customBoard){
		control.ops.deleteRandomBoardFile();
	    }
	    return;
	} else {
	    // Attempt to load the boardFile from the boards dir
	    File boardFile = new File(boardDir + shortname);
	    if (boardFile.exists()){
		control.ops.boardFile = new BoardFile(boardDir + shortname);
		control.ops.boardFile.load(control);
		// Cached random board files are used once; they are removed after loading.
		control.ops.deleteRandomBoardFile();
		if (!control.ops.customBoard){
		    try {
			new File(boardDir + shortname).delete();
		    } catch (Throwable e){
			System.out.println("Error deleting the boardFile: " + e);
		    }
		}
		return;
	    } else {
		// If we got here, the file couldn't be found
		if (control.ops.customBoard){
		    debug("Lux -> LoadBoard failed to find the desired custom board");
		    // A custom board can only come from its file, so a missing file stops the load.
		    throw new Exception("Could not find the specified board file.");
		} else {
                    // Build the board file from its size and number
		    control.ops.boardFile = new BoardFile(boardSize, boardNumber);
		    control.ops.boardFile.load(control);
		}
	    }
	}
    }

    private static void debug(Object text){
	System.out.println(text);
	System.out.flush();
    }    
}
