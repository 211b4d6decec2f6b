/*
 * An undoable map-editor command that adds one point to a country shape, removes that same point
 * on undo, and repaints the editor.
 */
import java.awt.Point;

public class AddPointCommand extends EditorCommand {
    private CountryShape shape;

    private Point loc;

    public AddPointCommand(CountryShape shape, Point loc) {
        this.shape = shape;
        this.loc = loc;
    }

    public void execute(MapEditor ed) {
        shape.addPoint(loc);
        ed.repaint();
    }

    public void undo(MapEditor ed) {
        shape.removePoint(loc);
        ed.repaint();
    }
}
