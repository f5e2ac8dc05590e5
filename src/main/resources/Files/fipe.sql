-- Tables that the program fills; each primary key is the row's natural key, so INSERT IGNORE skips repeats.
CREATE TABLE IF NOT EXISTS fp_referencia (
  codigo_referencia INT NOT NULL,
  mes_referencia VARCHAR(50) NOT NULL,
  PRIMARY KEY (codigo_referencia)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS fp_tipo (
  codigo_tipo INT NOT NULL,
  nome_tipo VARCHAR(50) NOT NULL,
  PRIMARY KEY (codigo_tipo)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS fp_marca (
  codigo_marca INT NOT NULL,
  texto_marca VARCHAR(100) NOT NULL,
  tipo_marca INT NOT NULL,
  referencia_fipe INT NOT NULL,
  PRIMARY KEY (referencia_fipe, tipo_marca, codigo_marca)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS fp_modelo (
  codigo_modelo INT NOT NULL,
  texto_modelo VARCHAR(150) NOT NULL,
  codigo_marca INT NOT NULL,
  tipo_modelo INT NOT NULL,
  referencia_fipe INT NOT NULL,
  PRIMARY KEY (referencia_fipe, tipo_modelo, codigo_marca, codigo_modelo)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS fp_ano (
  codigo_ano VARCHAR(20) NOT NULL,
  texto_ano VARCHAR(50) NOT NULL,
  codigo_modelo INT NOT NULL,
  codigo_marca INT NOT NULL,
  codigo_tipo INT NOT NULL,
  referencia_fipe INT NOT NULL,
  PRIMARY KEY (referencia_fipe, codigo_tipo, codigo_marca, codigo_modelo, codigo_ano)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS fp_valor (
  codigo_fipe VARCHAR(20) NOT NULL,
  texto_valor VARCHAR(50) NOT NULL,
  texto_marca VARCHAR(100) NOT NULL,
  codigo_marca INT NOT NULL,
  texto_modelo VARCHAR(150) NOT NULL,
  codigo_modelo INT NOT NULL,
  ano_modelo INT NOT NULL,
  combustivel VARCHAR(30) NOT NULL,
  sigla_combustivel VARCHAR(5) NOT NULL,
  mes_referencia VARCHAR(50) NOT NULL,
  tipo_modelo INT NOT NULL,
  referencia_fipe INT NOT NULL,
  PRIMARY KEY (referencia_fipe, tipo_modelo, codigo_marca, codigo_modelo, ano_modelo, sigla_combustivel)
) DEFAULT CHARSET=utf8mb4;
