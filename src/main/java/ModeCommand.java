/**
 * A command that switches the editor to a different mode.
 */
public class ModeCommand extends EditorCommand {
    private int mode;
    private int oldMode;

    public ModeCommand(int mode) {
        this.mode = mode;
    }

    public void execute(MapEditor ed) {
        // The previous mode is captured at execute time so undo restores exactly what was active
        // before.
        oldMode = ed.getMode();
        ed.setMode(mode);
    }

    public void undo(MapEditor ed) {
        ed.setMode(oldMode);
    }
}
