package org.privetro.screen;

/** Host-side actions of the projects screen. */
public interface ProjectsScreen$Listener {
}
