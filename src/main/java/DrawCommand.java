/**
 * Editor command whose execute and undo both leave the MapEditor untouched.
 */
public class DrawCommand extends EditorCommand
{
	
	public void execute(MapEditor ed)
	{
		
	}
	
	public void undo(MapEditor ed)
	{
		
	}
}
