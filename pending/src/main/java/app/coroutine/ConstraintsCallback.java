package app.coroutine;

/**
 * Declares one callback that receives an e5.o request and an a5.c_2 state.
 */
public interface ConstraintsCallback {

    void onConstraintsChanged(e5.o request,
                              a5.c_2 state);

}
