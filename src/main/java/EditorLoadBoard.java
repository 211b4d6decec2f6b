import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EditorLoadBoard {
	// used mainly by MapEditor to turn an xml board file into the various ways
	// of storing a file needed by the editor
	// a different class than LoadBoard because (1) the assumptions are very
	// different and (2) there is a lot more to save in the editor
	
	private String contents;

	// read in a file
	public EditorLoadBoard(MapEditor editor,String boardPath) throws Exception
		{
		createFromPath(boardPath);
		load(editor);
		}
	///// private methods
	private void createFromPath(String path) throws Exception
		{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
			{
			createFromReader(in);
			}
		}

	private void createFromReader(BufferedReader in) throws Exception
		{
		StringBuffer inputBuffer = new StringBuffer();
		String temp;
		
		// load in the whole file without processing it
		temp = in.readLine();
		inputBuffer.append(temp);
		inputBuffer.append("\n");
		
		// check the first line of the file
		if ("luxboard-1.0".equals(temp)) throw new Exception ("The board file is malformed");

		while ((temp = in.readLine()) != null)
			{
			inputBuffer.append(temp);
			inputBuffer.append("\n");
			}
		try {in.close();} catch (Exception e) {}
			
		contents = inputBuffer.toString();
		}

	void load(MapEditor editor) throws Exception
		{
		editor.setBoardName(XML.extract("title",contents));
		int height = 0;
		try 
			{
			height = Integer.parseInt(XML.extract("height",contents));
			editor.setBoardSize(Integer.parseInt(XML.extract("width",contents)),height);
			}
		catch (Exception e) 
			{
			e.printStackTrace();
			throw new Exception("Error in <width> or <height>: "+e.getMessage());
			}
		
		// load optionals
		editor.setTheme(XML.extract("theme", contents));
		editor.setAuthor(XML.extract("author", contents));
		editor.setDescription(XML.extract("description", contents));
		editor.setWebpage(XML.extract("webpage", contents));
		editor.setVersion(XML.extract("version", contents));
		editor.setEmail(XML.extract("email", contents));

		// validation stuff
		int numCountries = XML.count("country",contents);
		int[] contCodes =  new int[numCountries];
		for (int i=0;i<numCountries;i++) contCodes[i]=-1;

		int cont = 0;
		XML.count("continent", contents); // tell XML what we're looking for
		String temp;
		while ((temp = XML.extract("continent",contents,cont)) != null)
			{
			String continentName = XML.extract("continentname", temp);
			
			// add the continent
			int bonus=0;
			String colorString = null;
			String labelLocation = null;
			try
				{
				bonus = Integer.parseInt(XML.extract("bonus",temp));
				}
			catch (Exception e) {throw new Exception("Error in the <bonus> tag for continent '"+continentName+"': "+e.getMessage());}
			try
				{
				colorString = XML.extract("color",temp);
				}
			catch (Exception e) {throw new Exception("Error in the <color> tag for continent '"+continentName+"': "+e.getMessage());}
			try
				{
				labelLocation = GraphicsTool.flipPointStringY(XML.extract("labellocation",temp), height);
				}
			catch (Exception e) {throw new Exception("Error in the <labellocation> tag in continent '"+continentName+"': "+e.getMessage());}
			
			int contID = editor.createContinent(continentName, bonus, colorString, labelLocation);

			int c = 0;
			String country;
			while ((country = XML.extract("country",temp,c)) != null)
				{
				String countryName = XML.extract("name",country);
				try // basically just to get the name in case of failure
					{
					// validation stuff
					int code = Integer.parseInt(XML.extract("id",country));
					if (code>=contCodes.length)
						throw new Exception("You are using an <id> that is too high ("+code+"). Note that the <id>s must start at 0, not 1.");
					else if (contCodes[code]!=-1)
						throw new Exception("Duplicate <id>: "+code);
					else
						contCodes[code] = cont;
					
					// add the country
					// make up the polygon. can be made of multiple shapes!
					GeneralPath shape = new GeneralPath();

					// the shape points are kept both in the GeneralPath and in a list of Points
					List points = new Vector();

					String poly;
					int s=0;
					while ((poly = XML.extract("polygon",country,s))!=null)
						{
						StringTokenizer tok = new StringTokenizer(poly," ,");
						
						int firstX = Integer.parseInt(tok.nextToken());
						int firstY = height-Integer.parseInt(tok.nextToken());
						points.add(new Point(firstX, firstY));
						shape.moveTo(firstX, firstY);
						
						while(tok.hasMoreTokens())
							{
							int x = Integer.parseInt(tok.nextToken());
							int y = height-Integer.parseInt(tok.nextToken());
							points.add(new Point(x, y));
							shape.lineTo(x, y);
							}
						
						shape.closePath();
						s++;
						}
					editor.addCountryToContinent(code, countryName, shape, points, 
												 GraphicsTool.flipPointStringY(XML.extract("armylocation",country), height), contID);

					// add the adjoins
					StringTokenizer tok = new StringTokenizer(XML.extract("adjoining",country),",");
					while (tok.hasMoreTokens())
						{
						int otherCode = Integer.parseInt(tok.nextToken());
						editor.addAdjoining(code, otherCode);
						}

					c++; // increment the country tag
					}
				catch (Exception e)
					{
					e.printStackTrace();
					throw new Exception("Error in country '"+countryName+"': "+e.getMessage());
					}
				}
			cont++; // increment the continent tag
			}

		// now read in the text areas
		try
			{
			int h = 0;
			while ((temp = XML.extract("line",contents,h)) != null)
				{
				String tempPosition = XML.extract("position",temp);
				if (!tempPosition.trim().equals(""))
					editor.addLine(new ExtraLine(temp));
				else
					debug("There is a <line> with an empty <position>");
				
				h++;
				}
			}
		catch (Exception e) {throw new Exception("Error in <line>: "+e.getMessage());}
		}
	
	
	
	
	// used by both
		
	private int mark = 0; // for readLine();
	
	private String readLine()
		{
		int nextMark = contents.indexOf('\n',mark);
		if (nextMark == -1)
			{mark = 0; return null;} // reset ourselves for the next loop through
		String foo =  contents.substring(mark,nextMark);
		mark = nextMark + 1;
		return foo;
		}

	void debug(Object foo)
		{
		System.out.println(foo);
		System.out.flush();
		}
	}
