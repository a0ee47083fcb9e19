// Stand-in for the framework's web profile interface (not the framework).
package javax.baja.web;

public interface BIWebProfile {}
