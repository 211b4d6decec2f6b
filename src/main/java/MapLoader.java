import java.io.File;

// you use this to load items on a thread within your map - you don't make your own MapLoaders.
// this allows you to wake things up and keep people from getting bored while they wait.

public class MapLoader {

  GameController control;

  public MapLoader(GameController control) {
    this.control = control;
  }

  public void setLoadText(String text) {
    // With a null controller, load text is silently dropped.
    if (control != null) control.luxView.setLoadText(text);
  }

  public void setBoardSize(int width, int height) {
    // does nothing - you don't need to call it.
    System.out.println("MapLoader.setBoardSize() is deprcated. It does nothing, so you don't need to call it.");
  }

  /** This gives you a folder where you can put files used by your map generator:
   * the MapGenerators directory inside the support folder. */
  public static String getMapGeneratorPath() {

    // The returned path ends with a separator, so callers can append a file name directly.
    return new StringBuffer().append( LuxController.getInstance().supportFolderPath() ).append("MapGenerators").append(File.separator).toString();
  }

}
