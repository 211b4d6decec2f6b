/** Makes two countries adjoin each other in both directions. */
public class AdjoinBothCommand extends EditorCommand {
    private int from, to;

    public AdjoinBothCommand(int from, int to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Adjacency is stored per direction, so both links are added, and undo removes both.
     */
    public void execute(MapEditor ed) {
        ed.addAdjoining(from, to);
        ed.addAdjoining(to, from);
    }

    public void undo(MapEditor ed) {
        ed.removeAdjoining(from, to);
        ed.removeAdjoining(to, from);
    }
}
