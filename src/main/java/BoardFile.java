import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

/* responsible for loading a map from a file; it keeps all the information
   from the file until asked to load it
   
   format is XML
   <luxboard>
     <version>1</version>
     <height>1000</height>
     <width>1920</width>
     <title>---</title>
     <continent>
       <continentname>North Iraq</continentname>
       <bonus>5</bonus>
       <country>
         <name>D Dukan</name>
         <id>0</id>
         <armylocation>695,298</armylocation>
         <adjoining>1,2,3</adjoining>
         <polygon>693,298 693,292 691,286 .... </polygon>
       </country>
     </continent>
     <line>
       <position>2,3 4,5 6,7 200,201 </position>
     </line>
   </luxboard>
   
   - Bonus is an integer bonus value for the continent
   - The id field must be set uniquely for every country starting at 0
   - Armylocation specifies where on screen to place the army count for
     every country
   - Adjoining is a comma delimited list of id fields
   - Polygon is a list of x,y points outlining a country; a country may
     have several polygons
   - Line is an extra line to draw on the board; the position string is a
     sequence of x,y pairs delimited by spaces or commas

*/
  
public class BoardFile implements Serializable {

	static final long serialVersionUID = -776688017857488730L;

	private String contents;

	private String filename;


	/*
	 * A Random board is read from its cached file in Boards/Random if that
	 * file exists; otherwise it is generated fresh by the map generator for
	 * the given size.
	 */
	public BoardFile(String boardSize, int boardNumber) throws Exception {
		// Is there a cached file for this size and number?
		String pathToCached = LuxController.supportFolderPath() + "Boards"
				+ File.separator + "Random" + File.separator + boardSize
				+ boardNumber + ".luxb";
		File fileToOpen = new File(pathToCached);

		if (fileToOpen.exists()) {
			// A file already exists so re-use it.
			createFromPath(pathToCached);
		} else {
			// No cached file, so generate the board.
			debug("we are using createFromGenerator()");
			createFromGenerator(boardSize, boardNumber);

		}

	}

	private void createFromGenerator(String boardSize, int boardNumber)
			throws Exception {
		// The generator writes into a string buffer rather than a file

		StringWriter resultBuffer = new StringWriter();
		PrintWriter out = new PrintWriter(resultBuffer);

		LuxMapGenerator mapgen = LuxController
				.getInstance()
				.getMapGeneratorForChoice(boardSize);
		// The generator prints the board text into resultBuffer through out.
		mapgen.generate(out, boardSize, boardNumber, new MapLoader(null));
		
		// Flush and close the writer so the buffer holds the whole board.
		try {
			// Closing the PrintWriter flushes it, so resultBuffer is complete before it is read.
			out.close();
		} catch (Exception E) {
		}

		// Create the board from the generated text.
		createFromReader(new BufferedReader(new StringReader(resultBuffer.toString())));

		// The generated board has no file of its own.
		this.filename = "notCachedGenerated.luxb";
	}

	public BoardFile(String path) throws Exception {
		createFromPath(path);
	}

	// from Boards->Saved
	public BoardFile(String filename, boolean custom) throws Exception {
		createFromPath(LuxController.supportFolderPath() + "Boards"
				+ File.separator + "Saved" + File.separator + filename + ".luxb");
	}

	private void createFromPath(String path) throws Exception {
		// Keeps only what follows "<separator>Saved<separator>"; the 7 assumes a one-character
		// separator. A path with no Saved folder, such as a cached random board, keeps its file's
		// name.
		int saved = path.indexOf(File.separator + "Saved" + File.separator);
		this.filename = saved == -1 ? new File(path).getName() : path.substring(saved + 7);
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			createFromReader(in);
		}

	}

	private void createFromReader(BufferedReader in) throws Exception {
		// Read in the contents of the file
		StringBuffer inputBuffer = new StringBuffer();
		String temp = in.readLine();

		inputBuffer.append(temp);
		inputBuffer.append("\n");
		// The first line is kept in the buffer before this check, so the exception is the only
		// effect of a first line equal to "luxboard-1.0".
		if ("luxboard-1.0".equals(temp)) {
			throw new Exception("The board file is malformed");
		}
		// Every line, including the last one, ends with "\n" in contents; readLine below relies on
		// that trailing newline to return the final line.
		while ((temp = in.readLine()) != null) {
			inputBuffer.append(temp);
			inputBuffer.append("\n");
		}

		// now close the file
		try {
			in.close();
		} catch (Exception e) {
		}

		this.contents = inputBuffer.toString();

	}

	/*
	 * GameController has control of the building of the map
	 */

	void load(GameController control) throws Exception {
		LuxWorld luxWorld = control.world;
		LuxView luxView = control.luxView;

		int i, c, h, s;
		String temp;

		luxView.setLoadText("loading file " + filename);
		debug("\nLoading -> " + this.filename);
		// Board text without an XML declaration is written back to Boards/Saved under its filename
		// with the declaration added. A failed write is only reported, and loading goes on with
		// the text in memory.
		if (!contents.startsWith("<?xml")) {
			try {
				luxView.setLoadText("adding XML declaration");
				debug("BoardFile.load is adding the xml declaration to a file it reads in");
				saveToPath(LuxController.supportFolderPath() + "Boards"
						+ File.separator + "Saved" + File.separator + filename);
			} catch (Exception e) {
				System.out
						.println("Tried to add the XML declaration to a board file that was missing it, but failed.");
			}
		}

		// start extracting properties
		luxView.setLoadText("initializing general parameters");
		// Sets the title
		control.setBoardName(XML.extract("title", this.contents));

		try {
			control.ops.width = Integer.parseInt(XML.extract("width",
					this.contents));
			control.ops.height = Integer.parseInt(XML.extract("height",
					this.contents));
			// A width or height of 0 is rejected. The same catch block also wraps a missing or
			// non-numeric value, so the message always names the <width> or <height> tag.
			if (control.ops.width == 0 || control.ops.height == 0) {
				throw new Exception("Cannot have a width or height of 0");
			}
			control.setBoardSize();
		} 
		catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Error in <width> or <height>: "
					+ e.getMessage());
		}

		String theme = XML.extract("theme", contents);
		control.luxView.loadTheme(theme);

		int numCountries = XML.count("country", this.contents);
		luxWorld.setNumCountries(numCountries);
		luxView.setNumCountries(numCountries);
		luxView.setLoadText("absorbing the data for " + numCountries
				+ " countries");

		// Filled with -1 so that an id that is never used, and an id used twice, can both be
		// detected below.
		int[] contCodes = new int[numCountries];

		for (i = 0; i < numCountries; i++) {
			contCodes[i] = -1;
		}

		// first count the number of continents
		int maxCont = XML.count("continent", this.contents);
		luxView.setNumContinents(maxCont);

		int contBonus[] = new int[maxCont];
		String[] contNames = new String[maxCont];

		for (int j = 0; (temp = XML.extract("continent", this.contents, j)) != null; j++) {

			// cache continent names
			contNames[j] = XML.extract("continentname", temp);
			try {
				// extract bonus value
				contBonus[j] = Integer.parseInt(XML.extract("bonus", temp));
			} catch (Exception e) {
				throw new Exception("Error in the <bonus> tag for continent '"
						+ contNames[j] + "': " + e.getMessage());
			}
			try {
				String colorString = XML.extract("color", temp);
				if (colorString != null) {
					luxView.setContinentColor(j, LuxController.colorFromString(colorString));
				}
				luxView.setContinentName(j, contNames[j]);
			} catch (Exception e) {
				throw new Exception(
						"Error in the <color> tag for continent '"
								+ contNames[j] + "': " + e.getMessage());
			}
			try {
				luxView.setContinentLabelLocation(j, XML.extract("labellocation",
						temp));
			} catch (Exception e) {
				throw new Exception("Error in the <labellocation> "
						+ "tag in continent '" + contNames[j] + "': "
						+ e.getMessage());
			}

			// now cache continent number for all countries
			c = 0;
			String country;
			while ((country = XML.extract("country", temp, c)) != null) {

				String countryName = XML.extract("name", country);

				try {
					int code = Integer.parseInt(XML.extract("id", country));
					// Ids must lie in 0..numCountries-1, where numCountries is the number of
					// <country> tags in the whole file. A negative id is not rejected here and
					// would raise an index exception, which is reported as a country error.
					if (code >= contCodes.length) {
						throw new Exception(
								"You are using an <id> that is too high ("
										+ code
										+ "). Note that the <id>s must start at 0, not 1.");
					} else if (contCodes[code] != -1) {
						throw new Exception("Duplicate <id>: " + code);
					}
					// j is the position of the continent in file order, so continent indices
					// follow the order of the <continent> tags.
					contCodes[code] = j; // ID to continent mapping

					// set country name (if any)
					luxView.setCountryName(code, countryName);
					luxWorld.setCountryName(code, countryName);

					// set adjoining countries
					StringTokenizer tok = new StringTokenizer(XML.extract(
							"adjoining", country), ",");
					while (tok.hasMoreTokens()) {
						luxWorld.addCountryAdjoining(code, Integer
								.parseInt(tok.nextToken()));
					}

					// create a GeneralPath from the polygons
					GeneralPath shape = new GeneralPath();
					String poly;
					// Each <polygon> becomes its own closed subpath of one shape. Points are read
					// in x,y pairs, so an odd count of numbers makes nextToken throw, and that is
					// reported as a country error.
					for (s = 0; (poly = XML.extract("polygon", country, s)) != null; s++) {
						tok = new StringTokenizer(poly, " ,");
						int firstX = Integer.parseInt(tok.nextToken()), firstY = Integer
								.parseInt(tok.nextToken());
						shape.moveTo((float) firstX, (float) firstY);
						while (tok.hasMoreTokens()) {
							shape.lineTo(
									(float) Integer.parseInt(tok.nextToken()),
									(float) Integer.parseInt(tok.nextToken()));
						}
						// Draws back to the first point before closePath, so the outline is closed
						// even when the list does not repeat its start.
						shape.lineTo((float) firstX, (float) firstY);
						shape.closePath();
					}

					luxView.setShape(code, shape);

					luxView.setArmyLocation(code, XML.extract("armylocation",
							country));
					// Only counts countries inside this continent. It is incremented only on
					// success, and any failure leaves the loop through the exception.
					c++;
				} catch (Exception e) {
					throw new Exception("Error in country '" + countryName
							+ "': " + e.getMessage());
				}
			}
		}
		 luxView.setLoadText("it's all in the details (doing them now)");
		luxWorld.setCountryContinents(contCodes);
		luxView.setCountryContinents(contCodes);

		// Set the names of the continents in LuxWorld.java
		luxWorld.setContBonusValues(contBonus);
		luxWorld.setContinentNames(contNames);

		// cache extra lines
		try {
			for (h = 0; (temp = XML.extract("line", contents, h)) != null; h++) {
				String tempPosition = XML.extract("position", temp);

				// A <line> whose position is blank is skipped with a debug message rather than
				// passed to ExtraLine.
				if ( !tempPosition.trim().equals("") ) {
					luxView.addLineBetweenPoints(new ExtraLine(temp));					
				}
				else {
					debug ("There is a <line> with an empty <position>");
				}

			}
		} catch (Exception e) {
			throw new Exception("Error in <line>: " + e.getMessage());
		}

		luxView.setLoadText("the board is ready to go");
	}

	private int mark = 0;

	/**
	 * Walks contents one line at a time from mark. At the end of contents it resets mark to 0 and
	 * returns null, so a new pass starts from the top.
	 */
	private String readLine() {
		int nextMark = contents.indexOf('\n', mark);
		if (nextMark == -1) {
			mark = 0;
			return null;
		}
		String foo = contents.substring(mark, nextMark);
		mark = nextMark + 1;
		return foo;
	}

	private void close() {
		mark = 0;
	}

	 String pathCustom() {
		 return (LuxController.supportFolderPath() + "Boards" +
				 File.separator + "Saved" + File.separator + filename);
	 }

	void saveCustom(String withFilename) {
		if (withFilename == null) {
			withFilename = filename;
		}
		String path = (LuxController.supportFolderPath() + "Boards"
				+ File.separator + "Saved" + File.separator + withFilename);

		File file = new File(path);
		// An existing file is never overwritten; the save is skipped and only a debug message is
		// printed.
		if (file.exists()) {
			debug("BOARDFILE -> decided not to overwrite existing file");
		} else {
			try {
				saveToPath(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveToPath(String path) throws IOException {
		debug("using filename='" + filename + "' path='" + path);

		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
				path)));

		// Starts from the current mark. A pass that ran to the end has already reset mark to 0, so
		// the whole of contents is written.
		String temp = readLine();
		// readLine returns null when contents holds no newline, and this call would then throw;
		// createFromReader always appends at least one "\n".
		if (!temp.startsWith("<?xml")) {
			out.println("<?xml version=\"1.0\" ?>");
		}
		out.println(temp);

		while ((temp = readLine()) != null) {
			out.println(temp);
		}
		out.close();
	}

	boolean existsCustom() {
		System.out.println("filename = " + filename);

		return (new File(pathCustom()).exists());
	}

	void debug(Object foo) {
		System.out.println(foo);
		System.out.flush();
	}

	public void saveResized(float percent, String withFilename) {
		// Only the tags listed in these arrays are copied across, along with the scaled height,
		// width, armylocation, polygon and position values. Other tags, such as labellocation, are
		// left out of the resized file.
		String boardRequired[] = { "version" };
		String boardOptional[] = { "theme", "title", "author", "email", "webpage",
				"description" };
		String contRequired[] = { "bonus" };
		String contOptional[] = { "color", "continentname" };
		String countryRequired[] = { "id", "adjoining" };
		String countryOptional[] = { "name" };
		String lineOptional[] = { "color", "width", "above" };
		StringBuffer result = new StringBuffer("<?xml version=\"1.0\" ?>\n"
				+ "<luxboard>\n");

		for (int i = 0; i < boardRequired.length; i++) {
			result.append("<" + boardRequired[i] + ">"
					+ XML.extract(boardRequired[i], this.contents) + "</"
					+ boardRequired[i] + ">\n");
		}
		// Every coordinate is scaled by percent and truncated toward zero by the int cast. For
		// example, with percent 0.5 a width of 1920 becomes 960 and a point at 695,298 becomes
		// 347,149.
		result.append("<height>"
				+ (int) (percent * Integer.parseInt(XML.extract("height",
						this.contents))) + "</height>\n");
		result.append("<width>"
				+ (int) (percent * Integer.parseInt(XML.extract("width",
						this.contents))) + "</width>\n");

		for (int i = 0; i < boardOptional.length; i++) {
			String temp = XML.extract(boardOptional[i], this.contents);
			if (temp != null) {
				result.append("<" + boardOptional[i] + ">" + temp + "</"
						+ boardOptional[i] + ">\n");
			}
		}

		String continent;
		for (int c = 0; (continent = XML.extract("continent", this.contents, c)) != null; c++) {
			result.append("<continent>\n");

			for (int i = 0; i < contRequired.length; i++) {
				result.append("<" + contRequired[i] + ">"
						+ XML.extract(contRequired[i], continent) + "</"
						+ contRequired[i] + ">\n");
			}

			for (int i = 0; i < contOptional.length; i++) {
				String temp2 = XML.extract(contOptional[i], continent);
				if (temp2 != null) {
					result.append("<" + contOptional[i] + ">" + temp2 + "</"
							+ contOptional[i] + ">\n");
				}
			}

			String country;
			for (int d = 0; (country = XML.extract("country", continent, d)) != null; d++) {
				result.append("<country>\n");

				for (int i = 0; i < countryRequired.length; i++) {
					result.append("<" + countryRequired[i] + ">"
							+ XML.extract(countryRequired[i], country) + "</"
							+ countryRequired[i] + ">\n");
				}

				for (int i = 0; i < countryOptional.length; i++) {
					String temp2 = XML.extract(countryOptional[i], country);
					if (temp2 != null) {
						result.append("<" + countryOptional[i] + ">" + temp2
								+ "</" + countryOptional[i] + ">\n");
					}
				}

				String army = XML.extract("armylocation", country);
				if (army != null) {
					int divideAt = army.indexOf(",");
					int x = Integer.parseInt(army.substring(0, divideAt));
					int y = Integer.parseInt(army.substring(divideAt + 1));
					result.append("<armylocation>" + (int) (x * percent) + ","
							+ (int) (y * percent) + "</armylocation>\n");
				}

				String poly;

				for (int i = 0; (poly = XML.extract("polygon", country, i)) != null; i++) {
					result.append("<polygon>");
					StringTokenizer tok = new StringTokenizer(poly, " ,");
					// The do-while reads at least one pair, so a polygon or position with no
					// numbers throws here.
					do {
						int x = Integer.parseInt(tok.nextToken());
						int y = Integer.parseInt(tok.nextToken());
						result.append((int) (x * percent) + ","
								+ (int) (y * percent) + " ");
					} while (tok.hasMoreTokens());
					result.append("</polygon>\n");
				}

				result.append("</country>\n");
			}

			result.append("</continent>\n");
		}

		String temp;
		for (int h = 0; (temp = XML.extract("line", this.contents, h)) != null; h++) {
			result.append("<line>");
			for (int i = 0; i < lineOptional.length; i++) {
				String temp2 = XML.extract(lineOptional[i], temp);
				if (temp2 != null) {
					result.append("<" + lineOptional[i] + ">" + temp2 + "</"
							+ lineOptional[i] + ">\n");
				}
			}

			String temp2 = XML.extract("position", temp);
			result.append("<position>");
			// Unlike load, blank positions are not skipped; a line with an empty <position> makes
			// nextToken throw.
			StringTokenizer tok = new StringTokenizer(temp2, " ,");
			do {
				int x = Integer.parseInt(tok.nextToken());
				int y = Integer.parseInt(tok.nextToken());
				result.append((int) (x * percent) + ","
						+ (int) (y * percent) + " ");
			} while (tok.hasMoreTokens());
			result.append("</position>\n");

			result.append("</line>\n");
		}

		result.append("</luxboard>\n");

		// revise the filename so we don't overwrite an existing file
		File file = new File(LuxController.supportFolderPath() + "Boards"
				+ File.separator + "Saved" + File.separator + withFilename);
		if (file.exists()) {
			String base = LuxController.supportFolderPath() + "Boards"
					+ File.separator + "Saved" + File.separator
					+ withFilename.substring(0, withFilename.length() - 5);
			int count = 1;
			do {
				file = new File(base + "." + count + ".luxb");
				count++;
			} while (file.exists());
		}

		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new FileWriter(file)));
			out.print(result);
			out.close();
		} catch (Throwable e) {
			System.out.println("Lux -> error in BoardFile.saveResized().");
			e.printStackTrace();
		}
	}
}
