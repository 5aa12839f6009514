/*
 * Checks an app version number through SistemaDAL and returns its int result.
 */
package negocio;

import persistencia.SistemaDAL;

public class SistemaBLL {

    public static int validarVersionActualSistema(int versionApp) {
        return SistemaDAL.validarVersionActualSistema(versionApp);
    }

}
