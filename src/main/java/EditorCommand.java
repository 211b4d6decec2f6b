/**
 * Declares two abstract operations, execute and undo, each acting on a MapEditor.
 */
public abstract class EditorCommand
{
	public abstract void execute( MapEditor ed );
	
	public abstract void undo( MapEditor ed );
}
