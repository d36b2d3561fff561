/* Stand-in for the TuSDK video SDK (not served by any registry): a shader program of the GL engine; without the engine it never links. */
package org.lasque.tusdk.core.seles;

public class SelesGLProgram {
    private static final String NOT_AVAILABLE = "TuSDK GL engine not available";

    SelesGLProgram(String vertexShader, String fragmentShader) {
    }

    public boolean isInitialized() {
        return false;
    }

    public void addAttribute(String name) {
    }

    public boolean link() {
        return false;
    }

    public String getProgramLog() {
        return NOT_AVAILABLE;
    }

    public String getVertexShaderLog() {
        return NOT_AVAILABLE;
    }

    public String getFragmentShaderLog() {
        return NOT_AVAILABLE;
    }

    public int attributeIndex(String name) {
        return -1;
    }

    public int uniformIndex(String name) {
        return -1;
    }
}
