// Stand-in for the platform's upload listener of picture and attachment controls (no upload is
// made on the host: the picture fields take their paths by set).
package kd.bos.form.control.events;

public interface UploadListener {
}
