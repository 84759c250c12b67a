/*
 * Empty interface with no members, usable only as a type marker.
 */
package app.export.ui;

public interface ExportOptionsMarker {

}
