/*
 * Keeps a folder of pre-generated random boards, named variant plus seed with a .luxb suffix.
 * fillUpCache tops each generator choice up to five files. pickCachedSeed returns the seed of a
 * random cached file for a variant, or a fresh seed if none match. Boards are generated into a
 * Temp folder and only renamed into place when generation succeeds.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Random;

public class BoardCache {
	private final static String boardLocation = LuxController.supportFolderPath() + "Boards" + File.separator;

	public static int pickCachedSeed(String boardSize) {
		// picks a random cached seed of the requested variant
		File resourcesDir = new File(boardLocation + "Random");
		if (resourcesDir == null || !resourcesDir.isDirectory()) {
			System.out.println("Error in CreateBoard() -> couldn't find the resources directory. 9877456");
			return new Random().nextInt(1000000);
		}
		String[] filenames = resourcesDir.list();

		// randomize the list.
		Random r = new Random();
		// Fisher-Yates shuffle: each slot swaps with a random slot at or after it, so the first
		// match below is a random cached file.
		for (int i = 0; i < filenames.length; i++) {
			int pos = i + r.nextInt(filenames.length - i);
			String temp = filenames[i];
			filenames[i] = filenames[pos];
			filenames[pos] = temp;
		}

		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i].endsWith(".luxb") && filenames[i].startsWith(boardSize)) {
				// Cuts the variant prefix and the five-character ".luxb" suffix, so
				// "Small123456.luxb" with boardSize "Small" yields 123456.
				return Integer.parseInt(filenames[i].substring(boardSize.length(), filenames[i].length() - 5));
			}
		}
		// cache is empty, so use a fresh seed.
		return new Random().nextInt(1000000);

	}

	public static void clearCache() {
		File randomDir = new File(boardLocation + "Random");
		File[] files = randomDir.listFiles();
		if(files == null)
			return;
		for(int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
	public static void fillUpCache() {
		// keeps a few cached boards per generator choice
		int fillLevel = 5;
		List choices = LuxController.getInstance().getAllMapGeneratorChoices();
		int count;
		for (int c = 0; c < choices.size(); c++) {
			count = DirectoryTool.countFilesWithPrefixAndSuffix(boardLocation + "Random", choices.get(c).toString(), ".luxb");
			// The count rises even when caching fails, so each call makes at most five attempts
			// per choice.
			for ( ;count < fillLevel; count++) {
				System.out.println("caching for " + choices.get(c));
				cacheRandomForChoice(choices.get(c).toString());
			}
		}
	}
	private static void cacheRandomForChoice(String createSize) {
		boolean success = false;
		try {
			// Only generators that report they can cache produce a file; for the others, success
			// stays false and the failure message is printed.
			if (LuxController.getInstance().getMapGeneratorForChoice(createSize).canCache()) {
				int seed = new Random().nextInt(1000000);
				success = saveRandomBoardAtLocation(boardLocation + "Random" + File.separator + createSize
						+ seed + ".luxb", createSize, seed, null);
			}
		} catch (Throwable t) {
			success = false;
		}
		if (!success) {
			System.out.println("Lux -> cacheRandom failed for " + createSize);
		}
	}

	public static boolean saveRandomBoardAtLocation(final String finalPath, final String boardSize,
			final int boardNumber, final GameController control) {
		// generate in Temp, then move when it is done.
		String tempFolder = LuxController.supportFolderPath() + "Boards" + File.separator + "Temp";

		String tempLocation = tempFolder + File.separator + boardSize + boardNumber + ".luxb";
		new File(tempFolder).mkdirs();
		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(tempLocation));
		} catch (Exception e) {
			debug("Error trying to open " + tempLocation + " for writing.");
			return false;
		}
		LuxMapGenerator mapgen = LuxController.getInstance().getMapGeneratorForChoice(boardSize);
		boolean mapSuccess = false;
		try {
			// control may be null, as when called from the cache fill. Both a false result and an
			// exception count as a bad board.
			mapSuccess = mapgen.generate(out, boardSize, boardNumber, new MapLoader(control));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (Exception e) {
		}
		if (mapSuccess) { // good board
			// The result is the rename's outcome, so the method returns true only when the file
			// reached finalPath.
			boolean moveSuccess = new File(tempLocation).renameTo(new File(finalPath));
			return moveSuccess;
		}
		else { // bad board
			new File(tempLocation).delete();
			return false;
		}
	}

	private static void debug(Object text) {
		System.out.println(text);
		System.out.flush();
	}
}
