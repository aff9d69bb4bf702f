// Stand-in for the permissions library's request callback (not served here): goes on with a
// permission request, for example after its rationale was shown.
package e.a;

public interface b_2 {
    void a();
}
