import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * The built-in map generator. Land is grown as one connected blob of cells on a jittered grid,
 * the land cells are dealt out to countries grown from random seeds, and neighbouring countries
 * are grouped into continents the same way. The text follows the format at the top of BoardFile
 * (y-up coordinates); the same choice and seed always give the same text.
 */
public class RandomMapGenerator implements LuxMapGenerator {

	static final String[] SIZES = { "tiny", "small", "medium", "large", "huge" };
	static final int[] COUNTRIES = { 12, 20, 30, 42, 60 };
	static final int[] CONTINENTS = { 3, 4, 5, 6, 8 };
	static final String[] SYLLABLES = { "ka", "lo", "mi", "ren", "ta", "vor", "sa", "del",
			"bri", "no", "ul", "the", "mar", "gan", "es", "zi", "ob", "fen" };

	public RandomMapGenerator() {
	}

	public String name() { return "RandomMapGenerator"; }
	public float version() { return 1.0f; }
	public String description() { return "Random maps in five sizes, from tiny to huge."; }
	public List getChoices() { return new Vector(Arrays.asList(SIZES)); }
	public boolean canCache() { return true; }
	public String message(String message, Object data) { return null; }

	public boolean generate(PrintWriter out, String mapName, int seed, MapLoader owner) {
		int k = Math.max(0, Arrays.asList(SIZES).indexOf(mapName));
		Random r = new Random(seed);
		int w = LuxOptionsStatic.boardWidth(mapName), h = LuxOptionsStatic.boardHeight(mapName);
		int n = COUNTRIES[k], nc = CONTINENTS[k], land = n * 3;
		// about two cells in three are land
		int cols = (int) Math.round(Math.sqrt(land * 1.5 * w / h));
		int rows = (int) Math.ceil(land * 1.5 / cols);
		double cw = (w - 20.0) / cols, ch = (h - 20.0) / rows;
		int[] vx = new int[(cols + 1) * (rows + 1)], vy = new int[vx.length];
		for (int j = 0; j <= rows; j++)
			for (int i = 0; i <= cols; i++) {
				vx[j * (cols + 1) + i] = clamp(10 + i * cw + (r.nextDouble() - 0.5) * cw * 0.5, w);
				vy[j * (cols + 1) + i] = clamp(10 + j * ch + (r.nextDouble() - 0.5) * ch * 0.5, h);
			}

		// grow the land from the middle cell: -2 is sea, -1 land not yet in a country
		int[] own = new int[cols * rows];
		Arrays.fill(own, -2);
		List landCells = new ArrayList();
		int start = (rows / 2) * cols + cols / 2;
		own[start] = -1;
		landCells.add(start);
		while (landCells.size() < land) {
			int y = neighbour((Integer) landCells.get(r.nextInt(landCells.size())), r.nextInt(4), cols, rows);
			if (y >= 0 && own[y] == -2) {
				own[y] = -1;
				landCells.add(y);
			}
		}

		// countries: n seeds, then each takes one free neighbouring cell in turn
		for (int c = 0; c < n; ) {
			int x = (Integer) landCells.get(r.nextInt(land));
			if (own[x] == -1)
				own[x] = c++;
		}
		grow(n, land - n, r, own, cellAdjacency(own, cols, rows));
		boolean[][] adj = new boolean[n][n];
		for (int x = 0; x < own.length; x++)
			for (int d = 0; d < 4; d++) {
				int y = neighbour(x, d, cols, rows);
				if (own[x] >= 0 && y >= 0 && own[y] >= 0 && own[y] != own[x])
					adj[own[x]][own[y]] = true;
			}

		// continents: the same growth over the countries
		int[] cont = new int[n];
		Arrays.fill(cont, -1);
		for (int c = 0; c < nc; ) {
			int x = r.nextInt(n);
			if (cont[x] == -1)
				cont[x] = c++;
		}
		grow(nc, n - nc, r, cont, adj);

		// army location: the centre of the country's most inland cell
		int[] armyCell = new int[n];
		int[] best = new int[n];
		Arrays.fill(best, -1);
		for (int x = 0; x < own.length; x++) {
			if (own[x] < 0)
				continue;
			int same = 0;
			for (int d = 0; d < 4; d++) {
				int y = neighbour(x, d, cols, rows);
				if (y >= 0 && own[y] == own[x])
					same++;
			}
			if (same > best[own[x]]) {
				best[own[x]] = same;
				armyCell[own[x]] = x;
			}
		}

		out.println("<?xml version=\"1.0\" ?>");
		out.println("<luxboard>");
		out.println("<version>1.0</version>");
		out.println("<width>" + w + "</width>");
		out.println("<height>" + h + "</height>");
		out.println("<title>" + mapName + " " + seed + "</title>");
		for (int c = 0; c < nc; c++) {
			int size = 0, borders = 0, sx = 0, sy = 0;
			for (int a = 0; a < n; a++) {
				if (cont[a] != c)
					continue;
				size++;
				sx += centre(armyCell[a], vx, cols);
				sy += centre(armyCell[a], vy, cols);
				for (int b = 0; b < n; b++)
					if (adj[a][b] && cont[b] != c) {
						borders++;
						break;
					}
			}
			// the label goes on the member cell nearest the middle that holds no army
			int lx = sx / size, ly = sy / size;
			double bestDist = Double.MAX_VALUE;
			for (int x = 0; x < own.length; x++) {
				double dx = centre(x, vx, cols) - sx / size, dy = centre(x, vy, cols) - sy / size;
				if (own[x] >= 0 && cont[own[x]] == c && armyCell[own[x]] != x && dx * dx + dy * dy < bestDist) {
					bestDist = dx * dx + dy * dy;
					lx = centre(x, vx, cols);
					ly = centre(x, vy, cols);
				}
			}
			Color col = Color.getHSBColor((c + 0.3f * r.nextFloat()) / nc, 0.45f, 0.9f);
			out.println("<continent>");
			out.println("<continentname>" + makeName(r) + "</continentname>");
			out.println("<bonus>" + Math.max(1, (size + borders) / 2) + "</bonus>");
			out.println("<color>" + col.getRed() / 255f + "," + col.getGreen() / 255f + "," + col.getBlue() / 255f + "</color>");
			out.println("<labellocation>" + lx + "," + ly + "</labellocation>");
			for (int a = 0; a < n; a++) {
				if (cont[a] != c)
					continue;
				StringBuffer adjoining = new StringBuffer();
				for (int b = 0; b < n; b++)
					if (adj[a][b])
						adjoining.append(adjoining.length() == 0 ? "" : ",").append(b);
				out.println("<country>");
				out.println("<name>" + makeName(r) + "</name>");
				out.println("<id>" + a + "</id>");
				out.println("<armylocation>" + centre(armyCell[a], vx, cols) + "," + centre(armyCell[a], vy, cols) + "</armylocation>");
				out.println("<adjoining>" + adjoining + "</adjoining>");
				writeOutline(out, a, own, vx, vy, cols, rows);
				out.println("</country>");
			}
			out.println("</continent>");
		}
		out.println("</luxboard>");
		out.flush();
		return true;
	}

	/** Gives every free member (group -1) to a group: the groups take turns to claim a free neighbour. */
	private static void grow(int groups, int free, Random r, int[] group, boolean[][] adj) {
		while (free > 0)
			for (int g = 0; g < groups && free > 0; g++) {
				List cand = new ArrayList();
				for (int x = 0; x < group.length; x++)
					for (int y = 0; y < group.length; y++)
						if (group[x] == g && group[y] == -1 && adj[x][y] && !cand.contains(y))
							cand.add(y);
				if (!cand.isEmpty()) {
					group[(Integer) cand.get(r.nextInt(cand.size()))] = g;
					free--;
				}
			}
	}

	private static boolean[][] cellAdjacency(int[] own, int cols, int rows) {
		boolean[][] adj = new boolean[own.length][own.length];
		for (int x = 0; x < own.length; x++)
			for (int d = 0; d < 4; d++) {
				int y = neighbour(x, d, cols, rows);
				if (y >= 0)
					adj[x][y] = true;
			}
		return adj;
	}

	/** Writes the country's outline: its cell sides that face another country or the sea, chained into closed loops. */
	private static void writeOutline(PrintWriter out, int country, int[] own, int[] vx, int[] vy, int cols, int rows) {
		List edges = new ArrayList();
		for (int x = 0; x < own.length; x++)
			for (int d = 0; d < 4 && own[x] == country; d++) {
				int y = neighbour(x, d, cols, rows);
				if (y < 0 || own[y] != country)
					edges.add(new int[] { corner(x, d, cols), corner(x, (d + 1) % 4, cols) });
			}
		boolean[] used = new boolean[edges.size()];
		for (int e0 = 0; e0 < edges.size(); e0++) {
			StringBuffer poly = new StringBuffer();
			for (int e = e0; e < edges.size() && !used[e]; ) {
				used[e] = true;
				int v = ((int[]) edges.get(e))[0], end = ((int[]) edges.get(e))[1];
				poly.append(poly.length() == 0 ? "" : " ").append(vx[v]).append(',').append(vy[v]);
				for (e = 0; e < edges.size() && (used[e] || ((int[]) edges.get(e))[0] != end); e++);
			}
			if (poly.length() > 0)
				out.println("<polygon>" + poly + "</polygon>");
		}
	}

	/** The neighbouring cell in direction d (0 down, 1 right, 2 up, 3 left), or -1 off the grid. */
	private static int neighbour(int x, int d, int cols, int rows) {
		int i = x % cols, j = x / cols;
		if (d == 0) return j > 0 ? x - cols : -1;
		if (d == 1) return i < cols - 1 ? x + 1 : -1;
		if (d == 2) return j < rows - 1 ? x + cols : -1;
		return i > 0 ? x - 1 : -1;
	}

	/** Vertex index of corner d of a cell, counter-clockwise from its bottom left. */
	private static int corner(int x, int d, int cols) {
		return (x / cols + (d >= 2 ? 1 : 0)) * (cols + 1) + x % cols + (d == 1 || d == 2 ? 1 : 0);
	}

	/** Middle of a cell along one axis: the average of its four corners in v. */
	private static int centre(int x, int[] v, int cols) {
		return (v[corner(x, 0, cols)] + v[corner(x, 1, cols)] + v[corner(x, 2, cols)] + v[corner(x, 3, cols)]) / 4;
	}

	private static int clamp(double value, int max) {
		return (int) Math.max(0, Math.min(max, Math.round(value)));
	}

	private static String makeName(Random r) {
		String name = "";
		for (int s = 2 + r.nextInt(2); s > 0; s--)
			name += SYLLABLES[r.nextInt(SYLLABLES.length)];
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
