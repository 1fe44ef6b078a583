/*
 * Holds the answer to a biometry consultation: biometriaStatus, entidade, imei and isFidelizado as
 * Strings, plus the list usersParaRemover. Only the implicit no-argument constructor exists, so
 * every field is null until its setter runs.
 */
package mz.co.bci.jsonparser.Responseobjs;

import java.io.Serializable;
import java.util.List;

/**
 * Because no serialVersionUID is declared, the runtime derives one from the class structure, so
 * adding or renaming a member changes it and instances serialized earlier fail to load.
 */
public class ResponseConsultBiometry extends ResponseObjects implements
        Serializable {

    private String biometriaStatus;
    private String entidade;
    private String imei;
    private String isFidelizado;
    private List<String> usersParaRemover;

    public String getBiometriaStatus() {
        return biometriaStatus;
    }

    public void setBiometriaStatus(String biometriaStatus) {
        this.biometriaStatus = biometriaStatus;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getEntidade() {
        return entidade;
    }

    public void setEntidade(String entidade) {
        this.entidade = entidade;
    }

    public String getIsFidelizado() {
        return isFidelizado;
    }

    public void setIsFidelizado(String isFidelizado) {
        this.isFidelizado = isFidelizado;
    }

    public List<String> getUsersParaRemover() {
        return usersParaRemover;
    }

    public void setUsersParaRemover(List<String> usersParaRemover) {
        this.usersParaRemover = usersParaRemover;
    }
}
