/*
 * Pairs a node with its public key and with whether the backup node runs on the local node, for
 * setting up trust between them.
 */
package com.mirozo.console.cbb.sysrman.model;

import lombok.Data;

// 单节点与备份节点互信对应实体
@Data
public class PubKeyNode {
    // 节点公钥
    private String pubKey;
    // 节点
    private RepoNode node;
    // 备份节点是否在本地节点部署
    private boolean isLocal;

    /**
     * The only constructor takes no key, so pubKey stays null until setPubKey is called.
     */
    public PubKeyNode(RepoNode node, boolean isLocal) {
        this.node = node;
        this.isLocal = isLocal;
    }

    public String getPubKey() {
        return pubKey;
    }

    public RepoNode getNode() {
        return node;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public void setNode(RepoNode node) {
        this.node = node;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }
}
