/** A command that does nothing when executed or undone. */
public class BlankCommand extends EditorCommand {
    /**
     * A no-op entry for places that need a command but have nothing to change.
     */
    public BlankCommand() {
    }

    public void execute(MapEditor ed) {
    }

    public void undo(MapEditor ed) {
    }
}
