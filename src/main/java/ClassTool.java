//has toolz that work with Java code/environment.
public class ClassTool {
	//***************************************************************************************************
	public static float getVersionOfClass(String path) {
		// Strips the directory and a trailing ".class", so "Agents/Foo.class" becomes "Foo", which
		// is then looked up by name.
		String className = StringTool.getFilenameFromPath(path);
		if(className.endsWith(".class")) className = className.substring(0,className.length()-6);

		
		// The plugin kind comes only from whether the path contains "Agents" or "MapGenerators",
		// and Agents is checked first.
		if(path.indexOf("Agents") != -1) {
			return SSClassLoader.getAgentNamed(className).version();
		} else if(path.indexOf("MapGenerators") != -1) {
			return SSClassLoader.getMapGeneratorNamed(className).version();
		} else {
			System.out.println("ClassTool.getVersionOfClass("+path+") found an unknown plugin type. Will return 1.0");
			return 1.0f;
		}
	}
	//***************************************************************************************************
}
