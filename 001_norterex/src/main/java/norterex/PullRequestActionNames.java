/*
 * Static holders for action labels. ReviewConfigurator uses initializeLabel as the confirm text of
 * its initialize dialogs.
 */
package norterex;

public class PullRequestActionNames {
  
  public static String initializeLabel() { 
    return "Initialize"; 
  }
  
  public static String createPullRequestLabel() {
    return "Create Pull Request"; 
  }  
  
  public static String integratePullRequestLabel() { 
    return "Integrate Pull Request"; 
  }
  
  public static String closePullRequestLabel() {
    return "Close Pull Request"; 
  }

  public static String deletePullRequestLabel() { 
    return "Delete Pull Request"; 
  }
}
