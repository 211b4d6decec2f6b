import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class SSClassLoader extends ClassLoader
{
	public static LuxMapGenerator getMapGeneratorNamed(String name)
	{
		SSClassLoader loader = new SSClassLoader(LuxController.supportFolderPath() + "MapGenerators");
		try
		{
			Class mapClass = loader.loadClass(name);
			return (LuxMapGenerator) mapClass.newInstance();
		}
		catch (Throwable t)
		{
			System.out.println("SSClassLoader.getMapGeneratorNamed(" + name + ") failed."  );
			t.printStackTrace();
			return null;
		}
	}

	public static LuxAgent getAgentNamed(String name)
	{
		SSClassLoader loader = new SSClassLoader(LuxController.supportFolderPath() + "Agents");
		try
		{
			Class agentClass = loader.loadClass(name);
			return (LuxAgent) agentClass.newInstance();
		}
		catch (Throwable t)
		{
			System.out.println("SSClassLoader.getAgentNamed(" + name + ") failed."  );
			t.printStackTrace();
			return null;
		}
	}

    private Hashtable classes=new Hashtable();
    private char classNameReplacementChar;
    private String[] resourcesDirs ;
    public SSClassLoader(String resourcesDir){
        resourcesDirs = new String[] {resourcesDir};
    }
    public SSClassLoader(String[] resourcesDirs){
        this.resourcesDirs = resourcesDirs;
    }
    public Class loadClass(String className)throws ClassNotFoundException{
        return(loadClass(className,true));
    }
    public synchronized Class loadClass(final String className, boolean resolveIt)
	throws ClassNotFoundException {
	    Class result;
	    byte[] classBytes;
	    result=(Class)classes.get(className);
		if (result!=null) {
			return result;
	    }
	    try {
		    result = super.findSystemClass(className);
			return result;
		} catch (ClassNotFoundException e) {}
		classBytes=loadClassBytes(className);
	    if(classBytes==null) {
			throw new ClassNotFoundException();
	    }
	    try {
			result=defineClass(className, classBytes, 0, classBytes.length);
	    } catch (ClassFormatError e) {
			throw new java.lang.ClassFormatError();
	    }
	    if (result==null) {
			throw new java.lang.ClassFormatError();
	    }
		if (resolveIt) {
	    	resolveClass(result);
		}
	    classes.put(className, result);
	    return result;
    }
    public void setClassNameReplacementChar(char replacement){
        classNameReplacementChar=replacement;
    }
    // Tries each directory in turn until the class file is found.
    protected byte[] loadClassBytes(String className){
        className=formatClassName(className);
        for (int index=0; index < resourcesDirs.length; index++) {
            String fileName=resourcesDirs[index]+File.separator+className;
            try {
                FileInputStream inStream=new FileInputStream(fileName);
                byte[] result=new byte[inStream.available()];
                inStream.read(result);
                inStream.close();
                return(result);
            } catch(Exception e) {

            }
        }
        System.out.println("### File '" + className + "' not found.");

        return(null);
    }

    protected String formatClassName(String className) {
		if (classNameReplacementChar == '\u0000')	{
	    	return className.replace('.','/')+".class";
		} else {
	    	return className.replace('.',classNameReplacementChar)+".class";
		}
    }
}
