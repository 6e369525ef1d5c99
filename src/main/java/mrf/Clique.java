package mrf;

import java.util.List;

/**
 * Sites that a potential acts on together; the first is the one moved.
 */
public class Clique {
  public List sites;

  public Clique(List sites){
    this.sites = sites;
  }
}
