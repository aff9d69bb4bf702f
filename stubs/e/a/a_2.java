// Stand-in for the permissions library's grant callback (not served here).
package e.a;

public interface a_2 {
    void b();
}
